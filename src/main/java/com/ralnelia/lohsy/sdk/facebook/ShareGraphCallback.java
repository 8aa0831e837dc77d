/*
 * Finishes a Graph API post made for a share: it logs the response under the request id and
 * reports success or error to the Share's listener, going by whether the response carries an
 * error.
 */
package com.ralnelia.lohsy.sdk.facebook;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.ralnelia.lohsy.sdk.PTLog;

final class ShareGraphCallback implements GraphRequest.Callback {
    final Share share;
    final String requestId;

    ShareGraphCallback(Share ref, String req_id) {
        this.share = ref;
        this.requestId = req_id;
    }

    /**
     * A post without an error counts as a successful share.
     */
    @Override
    public final void onCompleted(GraphResponse response) {
        PTLog.info("FBShare." + requestId + ": " + response);
        if (null != response.getError()) {
            share.listener.onShareError();
        } else {
            share.listener.onShareSuccess();
        }
    }
}
