package com.ralnelia.lohsy.sdk;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * performs an API request without retries and posts the result to the requester's handler
 */
final class ApiRequestThreadNoRetry extends Thread {
    final Map params;
    final ApiRequester owner;
    final boolean retryOnFail;

    /**
     * initializes the request with no retry
     **/
    ApiRequestThreadNoRetry(ApiRequester owner, Map params) {
        super();
        this.owner = owner;
        this.params = params;
        // Always false, so each request is made exactly once through the four-argument overload.
        this.retryOnFail = false;
    }

    /**
     * perform request
     */
    @Override
    public final void run() {
        final Map<String, Object> response = new HashMap<String, Object>();
        // The response map is created here and filled by the request before being posted.
        final int returnCode = ApiRequester.performRequest(owner.self, response, params, retryOnFail);
        final Message message = Message.obtain(owner.handler);
        message.what = returnCode;
        message.obj = response;
        message.sendToTarget();
    }
}
