package com.ralnelia.lohsy.sdk;

import android.os.Handler;
import android.os.Message;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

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
        return requester.postRequest(response, params, retry);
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
        return requester.postRequest(response, params, true);
    }

    /**
     * performs API request: the common fields and params go to host and path; with retry, a
     * request that gets no answer is sent once more
     **/
    private int postRequest(Map<String, Object> response, Map<String, String> params, boolean retry) {
        String body = SdkUtil.commonParams(activity) + (params.isEmpty() ? "" : "&" + SdkUtil.buildQuery(params, null));
        int code = request(response, host, path, body);
        if (-1 == code && retry) {
            code = request(response, host, path, body);
        }
        return code;
    }

    /**
     * hides the loading view and passes the response on
     **/
    static void deliverResponse(ApiRequester requester, int what, Object obj) {
        PTActivity.hideLoading();
        try {
            requester.dispatchMessage(what, obj);
        } catch (JSONException e) {
            PTLog.error("ApiRequester.dispatchMessage: " + e);
        }
    }

    /**
     * Posts the form body to the platform host and path and puts the JSON answer's fields in
     * response; returns its "code", or -1 when there is no answer.
     */
    public static int request(Map<String, Object> response, String host, String path, String body) {
        String text = SdkUtil.requestHttps("POST", host, path, "", body);
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                response.put(key, json.get(key));
            }
            return json.optInt("code", -1);
        } catch (JSONException e) {
            PTLog.error("ApiRequester.request " + path + ": " + e);
        }
        return -1;
    }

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
            ApiRequester.deliverResponse(owner, message.what, message.obj);
        }
    }
}
