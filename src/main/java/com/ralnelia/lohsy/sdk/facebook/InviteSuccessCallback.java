package com.ralnelia.lohsy.sdk.facebook;

import com.ralnelia.lohsy.sdk.ResponseListener;

import java.util.HashMap;

/**
 * The server's answer to reported invites: the form keeps the new activity data.
 */
final class InviteSuccessCallback implements ResponseListener {
    final SnsViewForm form;

    InviteSuccessCallback(SnsViewForm form) {
        this.form = form;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResponse(Object response) {
        if (response instanceof HashMap) {
            form.actData.putAll((HashMap<String, ActivityData>) response);
        }
    }
}
