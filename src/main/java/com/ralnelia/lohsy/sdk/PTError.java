package com.ralnelia.lohsy.sdk;

/**
 * An error code with its message, as reported to the game.
 */
public class PTError {
    private final int code;
    private final String message;

    public PTError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
