/*
 * Application entry point: passes the base context to the native helper, then starts the shared
 * PTController on create and destroys it on terminate.
 */
package com.pelvozo.zsenbb;

import android.app.Application;
import android.content.Context;

import com.excelliance.kxqp.nat.NativeHelper;
import com.ralnelia.lohsy.sdk.PTController;

public class PoxniyaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PTController.instance().init(this);
	}

	@Override public void onTerminate() {
		PTController.instance().destroy();
		super.onTerminate();
	}

	@Override protected void attachBaseContext(Context base) {
		// Runs before super.attachBaseContext, so the native helper sees the base context first.
		NativeHelper.onAttachBaseContext(base);
		super.attachBaseContext(base);
	}
}
