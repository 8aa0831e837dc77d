package com.caltanix.sdk.ui;

import android.view.View;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

/**
 * Google button of the login form: starts the Google sign-in.
 */
final class GoogleLoginClickListener implements View.OnClickListener {
    final LoginForm form;
    final PTActivity host;

    GoogleLoginClickListener(LoginForm f, PTActivity h) {
        form = f;
        host = h;
    }

    @Override
    public final void onClick(View view) {
        form.loginWithGoogle(host);
    }
}
