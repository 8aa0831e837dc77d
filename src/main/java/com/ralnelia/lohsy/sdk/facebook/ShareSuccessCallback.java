/*
 * Handles the server's reply to a reported share. A reply that is not a map becomes the form's
 * share error. A map reply is merged into the form's activity data, and a message shows the share
 * entry's total against its maximum.
 */
package com.ralnelia.lohsy.sdk.facebook;

import com.ralnelia.lohsy.sdk.ResponseListener;
import com.ralnelia.lohsy.sdk.SdkUtil;

import java.util.HashMap;

/**
 * The server's answer to a reported share: the success text with the shares it counts.
 */
final class ShareSuccessCallback implements ResponseListener {
    final SnsViewForm form;
    final String successNo;

    ShareSuccessCallback(SnsViewForm form, String successNo) {
        this.form = form;
        this.successNo = successNo;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResponse(Object response) {
        if (!(response instanceof HashMap)) {
            form.onShareError();
            return;
        }
        HashMap<String, ActivityData> data = (HashMap<String, ActivityData>) response;
        form.actData.putAll(data);
        ActivityData share = form.actData.get("share");
        // For example, with successNo "Shared", a total of 2 and a maximum of 5, the message reads
        // "Shared (2/5)".
        SdkUtil.showInfoMessage(form.mActivity, successNo + " (" + share.getTotal() + "/" + share.getMaxCount() + ")");
    }
}
