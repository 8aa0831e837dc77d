package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Close button of the login form: closes it and tells the game the login was cancelled.
 */
final class LoginCloseClickListener implements View.OnClickListener {
    final LoginForm form;

    LoginCloseClickListener(LoginForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.onClose();
    }
}
