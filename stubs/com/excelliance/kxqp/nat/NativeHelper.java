// Stand-in for the app packer's native hook, which is not part of this project: it runs before
// the base context is attached and, here, does nothing.
package com.excelliance.kxqp.nat;

import android.content.Context;

public final class NativeHelper {
    public static void onAttachBaseContext(Context base) {
    }
}
