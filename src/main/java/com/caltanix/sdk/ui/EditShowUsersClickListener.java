package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Arrow in the account field: opens or closes the saved-user list.
 */
final class EditShowUsersClickListener implements View.OnClickListener {
    final LoginForm form;

    EditShowUsersClickListener(LoginForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.toggleUsersList(form.et_user_showLoggedUsers);
    }
}
