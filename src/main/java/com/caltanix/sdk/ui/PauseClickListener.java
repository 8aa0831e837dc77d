package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Pause button of the saved-users form: stops the auto-enter countdown.
 */
final class PauseClickListener implements View.OnClickListener {
    final UsersForm form;

    PauseClickListener(UsersForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.onPause();
    }
}
