/*
 * Contract for the social share service: init takes an argument map and reports whether it
 * started. Each view method takes the host activity, the SDK user, the game character and a config
 * bundle, and the last three methods query or close the SNS view.
 */
package com.ralnelia.lohsy.sdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

/**
 * The social share service: share, invite, the SNS view and the activity views.
 */
public interface PTShare {
    boolean init(Map<String, Object> args);

    void share(Activity activity, Bundle params);

    void invite(Activity activity, Bundle params);

    void showSnsView(Activity activity, PTUser user, PTGameUser gameUser, Bundle config);

    void showModel2View(Activity activity, PTUser user, PTGameUser gameUser, Bundle config);

    void showModel3View(Activity activity, PTUser user, PTGameUser gameUser, Bundle config);

    void showActivityMode1View(Activity activity, PTUser user, PTGameUser gameUser, Bundle config);

    boolean havRedDot(Activity activity);

    boolean checkSnsView();

    void closeSnsView();
}
