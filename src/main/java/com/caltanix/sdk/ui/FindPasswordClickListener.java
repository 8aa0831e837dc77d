package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Find-password button of the login form: opens DLVerificationForm.
 */
final class FindPasswordClickListener implements View.OnClickListener {
    final LoginForm form;

    FindPasswordClickListener(LoginForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.findPassword();
    }
}
