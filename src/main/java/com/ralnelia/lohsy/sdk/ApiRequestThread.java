package com.ralnelia.lohsy.sdk;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * performs an API request with retries and posts the result to the requester's handler
 */
final class ApiRequestThread extends Thread {
    final Map params;
    final ApiRequester owner;

    /**
     * creates request
     **/
    ApiRequestThread(ApiRequester owner, Map params) {
        super();
        this.owner = owner;
        this.params = params;
    }

    /**
     * perform request
     **/
    @Override
    public final void run() {
        final Map<String, Object> response = new HashMap<String, Object>();
        // Goes through owner.self, which init sets, and always uses the retrying overload.
        final int returnCode = ApiRequester.performRequest(owner.self, response, params);
        // The message targets the requester's handler, so the result is processed on that
        // handler's thread. what carries the return code and obj the response map.
        final Message message = Message.obtain(owner.handler);
        message.what = returnCode;
        message.obj = response;
        message.sendToTarget();
    }
}
