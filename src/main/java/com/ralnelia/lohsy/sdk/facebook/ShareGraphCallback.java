package com.ralnelia.lohsy.sdk.facebook;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

final class ShareGraphCallback implements GraphRequest.Callback {
    final Share share;
    final String requestId;

    /**
     * Keeps the Share and the id of the request this callback answers.
     */
    ShareGraphCallback(Share ref, String req_id) {
        this.share = ref;
        this.requestId = req_id;
    }

    @Override
    public final native void onCompleted(GraphResponse response);
}
