package com.caltanix.sdk.ui;

import android.view.View;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

/**
 * Facebook button of the login form: starts the Facebook login.
 */
final class FacebookLoginClickListener implements View.OnClickListener {
    final LoginForm form;
    final PTActivity host;

    FacebookLoginClickListener(LoginForm f, PTActivity h) {
        form = f;
        host = h;
    }

    @Override
    public final void onClick(View view) {
        form.loginWithFacebook(host);
    }
}
