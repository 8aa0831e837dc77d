/*
 * Checks the join fields in order: account name, password length, then that both password entries
 * match. The error for the first failure is shown. Only when all pass are the name, both passwords
 * and the trimmed code handed to Plugin.registerAccount with the form's activity.
 */
package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;

/**
 * JoinForm's submit: checks the fields, then registers the account. Form and context are fixed
 * at construction.
 */
final class JoinFormClickListener implements View.OnClickListener {

    final JoinForm form;
    final Context context;

    JoinFormClickListener(JoinForm f, Context c) {
        form = f;
        context = c;
    }

    @Override
    public final void onClick(View view) {
        String name = form.mUser.getText().toString().trim();
        // Passwords are not trimmed, so spaces count toward the length check and must match
        // exactly in both entries.
        String pwd = form.mPwd.getText().toString();
        String pwd2 = form.mPwd2.getText().toString();
        if (!SdkUtil.isAlphanumeric(name)) {
            SdkUtil.showErrorResource(context, "mosdk_str_err_account");
        } else if (!SdkUtil.hasMinimumLength(pwd)) {
            SdkUtil.showErrorResource(context, "mosdk_str_err_password");
        } else if (!pwd.equals(pwd2)) {
            SdkUtil.showErrorResource(context, "mosdk_str_err_password_confirm");
        } else {
            String code = form.mCode.getText().toString().trim();
            Plugin.getInstance().registerAccount(form.getActivity(), name, pwd, pwd2, code);
        }
    }
}
