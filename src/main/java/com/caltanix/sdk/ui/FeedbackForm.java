/*
 * Dialog with one message field; the submit button is wired to FeedbackFormClickListener with this
 * form and its context. The server's reply returns via onResponse. On success it shows the sent
 * notice and goes back; otherwise it shows the error for the reply's code.
 */
package com.caltanix.sdk.ui;

import android.widget.EditText;

import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.sdk.ResponseListener;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback: the message goes to the platform's support with the current account's id.
 */
public class FeedbackForm extends BaseDialog implements PTConstants, ResponseListener {
    EditText mContent;

    public FeedbackForm(PTActivity host, HashMap<String, Object> args) {
        super(host);
        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
        setContentView(R.layout.mosdk_form_feedback);
        mContent = (EditText) findViewById(R.id.mosdk_et_content);
        findViewById(R.id.mosdk_id_submit).setOnClickListener(new FeedbackFormClickListener(this, getContext()));
    }

    /**
     * Done: tells so and goes back; else shows the server's error.
     */
    @Override
    public void onResponse(Object response) {
        // The reply is cast to a Map and its "code" is read; a Long 0 does not equal Integer 0, so
        // it would be reported as error -1.
        Object code = ((Map<String, Object>) response).get("code");
        if (Integer.valueOf(0).equals(code)) {
            SdkUtil.showInfoResource(getContext(), "mosdk_str_feedback_sent");
            onBackPressed();
        } else {
            // Codes that are not Integers, null included, become -1, so showErrorByCode always
            // gets a number.
            SdkUtil.showErrorByCode(getContext(), code instanceof Integer ? (Integer) code : -1);
        }
    }

    @Override
    public void onBackPressed() {
        getActivity().back();
    }
}
