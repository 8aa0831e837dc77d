package com.caltanix.sdk.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * Arrow on the saved-user panel: opens or closes the saved-user list.
 */
final class ShowUsersClickListener implements View.OnClickListener {
    final LoginForm form;
    final ImageView arrow;

    ShowUsersClickListener(LoginForm f, ImageView a) {
        form = f;
        arrow = a;
    }

    @Override
    public final void onClick(View view) {
        form.toggleUsersList(arrow);
    }
}
