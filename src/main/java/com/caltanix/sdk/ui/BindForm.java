/*
 * Dialog that shows the guest account passed under "arg.user" and collects a new account name and
 * password for it. The submit button is wired to BindFormClickListener, which is given this form,
 * its context and that user.
 */
package com.caltanix.sdk.ui;

import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Gives the guest account under "arg.user" an account name and password.
 */
public class BindForm extends BaseDialog implements PTConstants {
    EditText mUser;
    EditText mPwd;

    public BindForm(PTActivity host, HashMap<String, Object> args) {
        super(host);
        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
        setContentView(R.layout.mosdk_form_bind);
        PTUser user = (PTUser) args.get("arg.user");
        ((TextView) findViewById(R.id.mosdk_account_name)).setText(UserListAdapter.label(getContext(), user));
        mUser = (EditText) findViewById(R.id.mosdk_et_user);
        mPwd = (EditText) findViewById(R.id.mosdk_et_pwd);
        // Resets the password field to the default typeface so its masked text uses the same font
        // as the name field.
        mPwd.setTypeface(Typeface.DEFAULT);
        // The user from args is passed on, so the submit action is tied to the guest account shown
        // at the top.
        findViewById(R.id.mosdk_id_submit).setOnClickListener(new BindFormClickListener(this, getContext(), user));
    }

    @Override
    public void onBackPressed() {
        getActivity().back();
    }
}
