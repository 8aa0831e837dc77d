/*
 * Sends one legacy request off the calling thread and hands its result back. The response code and
 * field map travel as a Message to the owner's handler, which hides the loading view and passes
 * the map to the listener.
 */
package com.ralnelia.lohsy.sdk;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * performs a legacy request and posts the result to the requester's handler
 */
final class LegacyRequestThread extends Thread {
    final Map params;
    final LegacyRequester owner;

    /**
     * creates request
     **/
    LegacyRequestThread(LegacyRequester owner, Map params) {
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
        // Returns the response's "code" field, or -1 when no parseable answer arrives. There is no
        // retry. owner.self and owner.handler are set only in init, so init must run first.
        final int returnCode = LegacyRequester.performRequest(owner.self, response, params);
        final Message message = Message.obtain(owner.handler);
        message.what = returnCode;
        message.obj = response;
        message.sendToTarget();
    }
}
