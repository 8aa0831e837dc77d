package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Setting button of the saved-users form: opens SettingForm.
 */
final class SettingClickListener implements View.OnClickListener {
    final UsersForm form;

    SettingClickListener(UsersForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.onSetting();
    }
}
