// Stand-in for the AppsFlyer SDK's tracker (not served): only the members the AppsFlyer plugin
// calls; it keeps what it is given (app id, dev key, listener, start, events) instead of sending it.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String appId;
    public String devKey;
    public AppsFlyerConversionListener listener;
    public Application application;
    public final List<String> events = new ArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setAppId(String id) {
        this.appId = id;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = key;
        this.listener = conversionListener;
        return this;
    }

    public void startTracking(Application app) {
        if (null == devKey) {
            throw new IllegalStateException("AppsFlyer: init with a dev key first");
        }
        this.application = app;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (null == application) {
            return; // not started: nothing is tracked
        }
        events.add(eventName + (null == eventValues || eventValues.isEmpty() ? "" : " " + eventValues));
    }
}
