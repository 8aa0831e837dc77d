/*
 * Posts trimmed feedback text through a fresh LegacyRequester, with the form as the listener for
 * the reply. Text without content stops the click early with an error resource and sends nothing.
 */
package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

import com.ralnelia.lohsy.sdk.LegacyRequester;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;

import java.util.HashMap;

/**
 * FeedbackForm's submit: sends the message with the current account's id, if any. Form and
 * context are set once in the constructor.
 */
final class FeedbackFormClickListener implements View.OnClickListener {

    final FeedbackForm form;
    final Context context;

    FeedbackFormClickListener(FeedbackForm f, Context c) {
        form = f;
        context = c;
    }

    @Override
    public final void onClick(final View view) {
        String content = form.mContent.getText().toString().trim();
        // Trimming first means text made only of spaces is judged by hasContent as the empty
        // string.
        if (!SdkUtil.hasContent(content)) {
            SdkUtil.showErrorResource(context, "mosdk_str_err_feedback");
            return;
        }
        PTUser user = Plugin.getInstance().getCurrentUser();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        // With no current user, userid is sent as an empty string rather than left out, so the
        // request always carries both keys.
        params.put("userid", null != user ? user.getID() : "");
        LegacyRequester requester = new LegacyRequester();
        requester.init(form.getActivity(), "login.example", "/platform/account/feedback");
        requester.setListener(form);
        requester.sendRequest(params);
    }
}
