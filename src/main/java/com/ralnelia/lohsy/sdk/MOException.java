package com.ralnelia.lohsy.sdk;

/**
 * Wraps the errors of the SDK's requests and parsing.
 */
public class MOException extends Exception {
    public MOException(Throwable cause) {
        super(cause);
    }

    public MOException(String message) {
        super(message);
    }
}
