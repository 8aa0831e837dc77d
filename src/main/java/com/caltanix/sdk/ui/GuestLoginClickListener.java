package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Guest button of the login form: logs in with this device's guest account.
 */
final class GuestLoginClickListener implements View.OnClickListener {
    final LoginForm form;

    GuestLoginClickListener(LoginForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.onGuest();
    }
}
