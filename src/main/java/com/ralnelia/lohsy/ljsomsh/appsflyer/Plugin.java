/*
 * Connects the AppsFlyer tracker to the SDK's plugin system. pluginInit reads the app id and dev
 * key from the synced settings, starts tracking and registers the plugin as a controller listener.
 * From then on, handleSlot forwards each "event.platform.statistics" event to AppsFlyer under the
 * name in "arg.name". The conversion and attribution callbacks only log what they receive, and the
 * other lifecycle hooks do nothing and answer false.
 */
package com.ralnelia.lohsy.ljsomsh.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTModule;
import com.ralnelia.lohsy.sdk.SlotHandler;

import java.util.HashMap;
import java.util.Map;

public
class Plugin
implements AppsFlyerConversionListener,
           PTConstants, PTModule, SlotHandler
{
	private String appId;
	private String appKey;
	/**
	 * Set only by a successful pluginInit; until then handleSlot ignores every event.
	 */
	private boolean enabled;

	@Override
	public final
	boolean handleSlot( NamedValueStore event ) {
		if ( !enabled || !"event.platform.statistics".equals( event.getName() ) ) {
			return false;
		}
		final PTController controller = PTController.instance();
		// Only the event name is sent, and its value map is always empty.
		AppsFlyerLib.getInstance().trackEvent( controller.getContext(), (String) event.get( "arg.name" ), new HashMap<String, Object>() );
		// Not consumed, so the other trackers hear the event too.
		return false;
	}

	@Override
	public void pluginDestory() {
		final PTController controller = PTController.instance();
		controller.removeListener( this );

	}

	@Override
	public
	boolean pluginInit( final Context context ) {
		final PTController controller = PTController.instance();
		appId = controller.getValue( "mosdk_appsflyer_appid" );
		appKey = controller.getValue( "mosdk_appsflyer_appkey" );
		// Without a dev key, nothing is started or registered, and init reports false.
		if ( null == appKey || appKey.isEmpty() ) {
			PTLog.info( "mosdk: af no dev key" );
			return false;
		}
		final AppsFlyerLib lib = AppsFlyerLib.getInstance();
		lib.setAppId( appId );
		lib.init( appKey, this, context );
		// startTracking takes an Application, so the application context is cast to one.
		lib.startTracking( (Application) context.getApplicationContext() );
		enabled = true;
		// Registered last, so no event reaches handleSlot before tracking has started.
		controller.addListener( this );
		PTLog.info( "mosdk: af inited" );
		return true;
	}


	@Override
	public
	String pluginId() {
		return "com.ralnelia.lohsy.ljsomsh.appsflyer.Plugin";
	}

	@Override
	public
	String pluginName() {
		return "AppsFlyer SDK";
	}


	@Override
	public
	String pluginVersion() {
		return "1.13.0";
	}

	@Override
	public
	String pluginInVersion() {
		return "1.0.10003";
	}

	@Override
	public
	boolean pluginActived( final Context context ) {

		return false;
	}// pluginActived;

	@Override
	public
	boolean pluginInactived( final Context context )
	{
		return false;
	}

	@Override
	public
	void pluginOnDestroy( final Context context ) {
	}

	@Override
	public
	boolean pluginNewIntent( final Activity activity, final Intent newIntent ) {
		return false;
	}

	@Override
	public
	boolean pluginActivityResult( final Activity activity, final int requestCode, final int resultCode, final Intent data ) {
		return false;
	}


	@Override
	public void onInstallConversionDataLoaded(Map<String, String> map) {
		PTLog.info("mosdk: af onInstallConversionDataLoaded map = " +map.toString());
	}

	@Override
	public void onInstallConversionFailure(String map) {
		PTLog.info("mosdk: af onInstallConversionFailure map = " +map);
	}

	@Override
	public void onAppOpenAttribution(Map<String, String> map) {
		PTLog.info("mosdk: af onAppOpenAttribution map = " +map.toString());
	}

	@Override
	public void onAttributionFailure(String map) {
		PTLog.info("mosdk: af onAttributionFailure map = " +map);
	}

}
