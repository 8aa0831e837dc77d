package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

/**
 * The saved-user list's footer button: leaves the saved users for the account and password
 * fields, opening the login form again with them. Form and context are fixed at construction.
 */
final class LoginFormClickListener implements View.OnClickListener {

    final LoginForm form;
    final Context context;

    LoginFormClickListener(LoginForm f, Context c) {
        form = f;
        context = c;
    }

    @Override
    public final void onClick(View view) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("arg.user.name", "");
        form.getActivity().state(LoginForm.class, args, true);
    }
}
