package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Bind button of the saved-user panel: opens BindForm for the shown guest.
 */
final class BindAccountClickListener implements View.OnClickListener {
    final LoginForm form;

    BindAccountClickListener(LoginForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.bindCaltanixAccount();
    }
}
