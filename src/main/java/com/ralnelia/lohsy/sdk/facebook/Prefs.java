/*
 * Reads and writes integers in one private shared-preferences file, which every caller of these
 * methods uses.
 */
package com.ralnelia.lohsy.sdk.facebook;

import android.content.Context;

/**
 * The facebook module's stored values.
 */
final class Prefs {
    private static final String NAME = "caltanix_facebook";

    static int getInt(Context context, String key) {
        // A key that was never written reads as 0.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
