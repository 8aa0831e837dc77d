package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

/**
 * Holds the form and context for the native onClick. Both are fixed at construction.
 */
final class JoinFormClickListener implements View.OnClickListener {

    final JoinForm form;
    final Context context;

    JoinFormClickListener(JoinForm f, Context c) {
        form = f;
        context = c;
    }

    @Override
    public final native void onClick(View view);
}
