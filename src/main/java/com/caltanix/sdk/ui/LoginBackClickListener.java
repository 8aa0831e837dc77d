package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Back button of the login form: goes back like the back key.
 */
final class LoginBackClickListener implements View.OnClickListener {
    final LoginForm form;

    LoginBackClickListener(LoginForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.onBackPressed();
    }
}
