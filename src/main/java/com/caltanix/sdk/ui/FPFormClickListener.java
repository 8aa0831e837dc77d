/*
 * Checks the reset form's account name and then its email, and shows a string-resource error for
 * the first one that fails. Only when both pass does it post a username/email map through a new
 * LegacyRequester, with the form itself as the listener for the reply.
 */
package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

import com.ralnelia.lohsy.sdk.LegacyRequester;
import com.ralnelia.lohsy.sdk.SdkUtil;

import java.util.HashMap;

/**
 * FPForm's submit: checks the fields, then asks the server to mail the password reset. Form and
 * context are fixed at construction.
 */
final class FPFormClickListener implements View.OnClickListener {

    final FPForm form;
    final Context context;

    FPFormClickListener(FPForm f, Context c) {
        form = f;
        context = c;
    }

    @Override
    public final void onClick(View view) {
        // The name is trimmed before the alphanumeric check, so surrounding spaces neither fail it
        // nor reach the server.
        String name = form.mUser.getText().toString().trim();
        String email = form.mEmail.getText().toString().trim();
        if (!SdkUtil.isAlphanumeric(name)) {
            SdkUtil.showErrorResource(context, "mosdk_str_err_account");
        } else if (!SdkUtil.isValidEmail(email)) {
            SdkUtil.showErrorResource(context, "mosdk_str_err_email");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", name);
            params.put("email", email);
            LegacyRequester requester = new LegacyRequester();
            requester.init(form.getActivity(), "login.example", "/platform/account/findpassword");
            requester.setListener(form);
            requester.sendRequest(params);
        }
    }
}
