/*
 * Registration dialog with four fields: account name, password, repeated password and invitation
 * code. The submit button is wired to JoinFormClickListener with this form and its context.
 */
package com.caltanix.sdk.ui;

import android.graphics.Typeface;
import android.widget.EditText;

import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Registration form: account name, password twice and an optional invitation code.
 */
public class JoinForm extends BaseDialog implements PTConstants {
    EditText mUser;
    EditText mPwd;
    EditText mPwd2;
    EditText mCode;

    public JoinForm(PTActivity host, HashMap<String, Object> args) {
        super(host);
        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
        setContentView(R.layout.mosdk_form_join);
        mUser = (EditText) findViewById(R.id.mosdk_et_user);
        mPwd = (EditText) findViewById(R.id.mosdk_et_pwd);
        // Both password fields get the default typeface so their masked text uses the same font as
        // the plain text fields.
        mPwd.setTypeface(Typeface.DEFAULT);
        mPwd2 = (EditText) findViewById(R.id.mosdk_et_pwd2);
        mPwd2.setTypeface(Typeface.DEFAULT);
        mCode = (EditText) findViewById(R.id.mosdk_et_code);
        findViewById(R.id.mosdk_id_submit).setOnClickListener(new JoinFormClickListener(this, getContext()));
    }

    @Override
    public void onBackPressed() {
        // Back returns to the host activity's previous form instead of using the dialog's own
        // behaviour.
        getActivity().back();
    }
}
