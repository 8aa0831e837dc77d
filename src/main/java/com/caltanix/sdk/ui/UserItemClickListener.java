package com.caltanix.sdk.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A row of the saved-users form: opens AccountForm for that account.
 */
final class UserItemClickListener implements AdapterView.OnItemClickListener {
    final UsersForm form;

    UserItemClickListener(UsersForm f) {
        form = f;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        form.onItem(position);
    }
}
