package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Add button of the saved-users form: opens the login form.
 */
final class AddUserClickListener implements View.OnClickListener {
    final UsersForm form;

    AddUserClickListener(UsersForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.onAdd();
    }
}
