package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

/**
 * Holds the form and context for the native onClick. Both are fixed at construction.
 */
final class LoginFormClickListener implements View.OnClickListener {

    final LoginForm form;
    final Context context;

    LoginFormClickListener(LoginForm f, Context c) {
        form = f;
        context = c;
    }

    @Override
    public final native void onClick(View view);
}
