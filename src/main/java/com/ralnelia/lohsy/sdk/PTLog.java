package com.ralnelia.lohsy.sdk;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class PTLog {
    private static final String TAG = "mosdk";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Logs the parts joined by spaces.
     */
    public static void info(String msg, String... more) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (String part : more) {
            sb.append(' ').append(part);
        }
        info(sb.toString());
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
