package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

/**
 * Login button of the login form: logs in with the fields or the shown saved account.
 */
final class AccountLoginClickListener implements View.OnClickListener {
    final LoginForm form;
    final Context context;

    AccountLoginClickListener(LoginForm f, Context c) {
        form = f;
        context = c;
    }

    @Override
    public final void onClick(View view) {
        form.caltanixAccountLogin(context);
    }
}
