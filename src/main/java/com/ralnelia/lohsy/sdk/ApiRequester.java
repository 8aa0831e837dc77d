package com.ralnelia.lohsy.sdk;

import android.os.Handler;
import android.os.Message;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.Map;

import org.json.JSONException;

/**
 * sends API requests on a worker thread and delivers the result on the handler
 */
public class ApiRequester {
    /**
     * for accessing value from internal static inner class
     **/
    ApiRequester self;
    /**
     * the activity class for displaying progress loading
     **/
    private PTActivity activity;
    private String host;
    private int port;
    private String path;
    RequestResponseHandler handler;
    private ResponseListener listener;

    /**
     * This overload passes the retry flag through. The three-argument overload always passes true.
     */
    static int performRequest(ApiRequester requester, Map<String, Object> response, Map<String, String> params, boolean retry) {
        return requester.a(response, params, retry);
    }

    public final void init(PTActivity activity, String host, String path) {
        // self must be set before the handler is built, because worker threads reach the requester
        // through owner.self.
        self = this;
        this.activity = activity;
        this.host = host;
        // The port is always 443, whatever host is given.
        this.port = 443;
        this.path = path;
        // Handler() binds to the calling thread's Looper. init must therefore run on a thread with
        // a Looper, usually the main thread, and responses arrive there.
        this.handler = new RequestResponseHandler(self);
    }

    /**
     * sets the response listener
     *
     * @param l the event listener
     */
    public final void setListener(ResponseListener l) {
        this.listener = l;
    }


    /**
     * @return the event listener
     */
    public final ResponseListener getListener() {
        return listener;
    }

    /**
     * passes the response to the listener
     **/
    protected void dispatchMessage(int what, Object obj) throws JSONException {
        // A listener must be set before any response arrives, or this throws.
        listener.onResponse(obj);
    }

    /**
     * sends the request
     **/
    public final void sendRequest(final Map<String, String> params) {
        // init must run first, since activity is null until then. The loading view is shown on the
        // calling thread before the worker starts.
        activity.showLoading("");
        final ApiRequestThread thread = new ApiRequestThread(this, params);
        thread.start();
    }

    /**
     * sends the request with no retries
     **/
    public final void sendRequestNoCheck(final Map<String, String> params) {
        activity.showLoading("");
        final ApiRequestThreadNoRetry thread = new ApiRequestThreadNoRetry(this, params);
        thread.start();
    }

    static int performRequest(ApiRequester requester, Map<String, Object> response, Map<String, String> params) {
        return requester.a(response, params, true);
    }

    /**
     * performs API request
     **/
    private native int a(Map<String, Object> response, Map<String, String> params, boolean retry);

    static native void access$3000(ApiRequester requester, int what, Object obj);

    private static final class RequestResponseHandler extends Handler {
        /**
         * for accessing value from outside static inner class
         **/
        ApiRequester owner;

        RequestResponseHandler(ApiRequester owner) {
            this.owner = owner;
        }

        /**
         * the inner activity handler
         **/
        @Override
        public final void handleMessage(Message message) {
            // Runs on the handler's Looper thread and passes the return code and the response map
            // on unchanged.
            ApiRequester.access$3000(owner, message.what, message.obj);
        }
    }
}
