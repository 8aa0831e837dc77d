package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

/**
 * Holds the form and context for the native onClick. Both are fixed at construction.
 */
final class FPFormClickListener implements View.OnClickListener {

    final FPForm form;
    final Context context;

    FPFormClickListener(FPForm f, Context c) {
        form = f;
        context = c;
    }

    @Override
    public final native void onClick(View view);
}
