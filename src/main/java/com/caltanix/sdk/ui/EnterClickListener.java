package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Enter button of the saved-users form: enters with the newest saved account.
 */
final class EnterClickListener implements View.OnClickListener {
    final UsersForm form;

    EnterClickListener(UsersForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.onEnter();
    }
}
