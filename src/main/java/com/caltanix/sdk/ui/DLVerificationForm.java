/*
 * Help dialog with two buttons that share one click handler. The handler moves the host activity
 * either to the feedback form or to the find-password form.
 */
package com.caltanix.sdk.ui;

import android.view.View;

import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Account help: find the password by e-mail (FPForm) or write to support (FeedbackForm).
 */
public class DLVerificationForm extends BaseDialog implements PTConstants, View.OnClickListener {

    public DLVerificationForm(PTActivity host, HashMap<String, Object> args) {
        super(host);
        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
        setContentView(R.layout.mosdk_form_dlverification);
        findViewById(R.id.mosdk_id_find_password_btn).setOnClickListener(this);
        findViewById(R.id.mosdk_id_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the feedback button's id picks FeedbackForm; the only other view wired here, the
        // find-password button, opens FPForm.
        getActivity().state(view.getId() == R.id.mosdk_id_feedback ? FeedbackForm.class : FPForm.class);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the host activity's previous form.
        getActivity().back();
    }
}
