package com.ralnelia.lohsy.sdk;

import android.os.Handler;
import android.os.Message;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.Map;

import org.json.JSONException;

/**
 * sends requests on a worker thread and delivers the result on the handler
 */
public class LegacyRequester {
    private PTActivity activity;
    private String host;
    private int port;
    private String path;
    /**
     * for accessing value from internal static inner class
     **/
    LegacyRequester self;
    LegacyResponseHandler handler;
    private ResponseListener listener;

    /**
     * This is the static entry point that LegacyRequestThread uses to reach the requester.
     */
    static int performRequest(LegacyRequester requester, Map<String, Object> response, Map<String, String> params) {
        return requester.postRequest(response, params);
    }

    /**
     * inits with required parameters
     **/
    public final void init(PTActivity activity, String host, String path) {
        this.activity = activity;
        this.host = host;
        this.port = 443;
        this.path = path;
        // self is set before the handler is built, and workers use it. The handler binds to the
        // calling thread's Looper, so init must run on a thread with a Looper.
        self = this;
        this.handler = new LegacyResponseHandler(self);
    }

    /**
     * sets the response listener
     **/
    public final void setListener(ResponseListener l){
        this.listener = l;
    }


    /**
     * @return the event listener
     */
    public final ResponseListener getListener() {
        return listener;
    }

    /**
     * sends the request
     *
     * @param params paramerters in name/value map
     */
    public final void sendRequest(final Map<String, String> params) {
        // init must run first, since activity is null until then. Loading is shown before the
        // worker starts.
        activity.showLoading("");
        final LegacyRequestThread thread = new LegacyRequestThread(this, params);
        thread.start();
    }

    /**
     * passes the response to the listener
     **/
    protected void dispatchMessage(int what, Object obj) throws JSONException {
        // A listener must be set before any response arrives, or this throws.
        listener.onResponse(obj);
    }

    /**
     * performs legacy API request
     */
    private int postRequest(Map<String, Object> response, Map<String, String> params) {
        String body = SdkUtil.commonParams(activity) + (params.isEmpty() ? "" : "&" + SdkUtil.buildQuery(params, null));
        return ApiRequester.request(response, host, path, body);
    }

    /**
     * hides the loading view and passes the response on
     */
    public final void deliverResponse(final int code, final Object object) {
        PTActivity.hideLoading();
        try {
            dispatchMessage(code, object);
        } catch (JSONException e) {
            PTLog.error("LegacyRequester.dispatchMessage: " + e);
        }
    }

    private static final class LegacyResponseHandler extends Handler {
        /**
         * for accessing value from outside static inner class
         **/
        LegacyRequester owner;

        LegacyResponseHandler(LegacyRequester owner) {
            this.owner = owner;
        }

        /**
         * the inner activity handler
         **/
        @Override
        public final void handleMessage(Message message) {
            // Runs on the handler's Looper thread and forwards the return code and the response
            // map.
            owner.deliverResponse(message.what,message.obj);
        }
    }
}
