package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Join button of the login form: opens JoinForm.
 */
final class JoinClickListener implements View.OnClickListener {
    final LoginForm form;

    JoinClickListener(LoginForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.onJoin();
    }
}
