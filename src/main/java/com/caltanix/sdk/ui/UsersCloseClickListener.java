package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Close button of the saved-users form: closes it and tells the game the login was cancelled.
 */
final class UsersCloseClickListener implements View.OnClickListener {
    final UsersForm form;

    UsersCloseClickListener(UsersForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.onClose();
    }
}
