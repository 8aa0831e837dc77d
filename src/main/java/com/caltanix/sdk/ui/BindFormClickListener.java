/*
 * Handles the bind form's submit button. It reads the name and password fields, shows an error
 * string resource if the name is not alphanumeric or the password fails the length check, and
 * otherwise passes the user and credentials to the account plugin.
 */
package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;

/**
 * BindForm's submit: checks the fields, makes the form's guest the current account and binds it.
 */
final class BindFormClickListener implements View.OnClickListener {
    final Context context;
    final PTUser user;
    final BindForm form;

    BindFormClickListener(BindForm form, Context context, PTUser user) {
        this.form = form;
        this.context = context;
        this.user = user;
    }

    @Override
    public final void onClick(View v) {
        // Only the name is trimmed; the password is taken exactly as typed, spaces included.
        String name = form.mUser.getText().toString().trim();
        String pwd = form.mPwd.getText().toString();
        if (!SdkUtil.isAlphanumeric(name)) {
            SdkUtil.showErrorResource(context, "mosdk_str_err_account");
        } else if (!SdkUtil.hasMinimumLength(pwd)) {
            SdkUtil.showErrorResource(context, "mosdk_str_err_password");
        } else {
            Plugin plugin = Plugin.getInstance();
            // The account switch comes first, so bindAccount, which takes no user, acts on the
            // account just made current.
            plugin.updateUser(context, user);
            plugin.bindAccount(form.getActivity(), name, pwd);
        }
    }
}
