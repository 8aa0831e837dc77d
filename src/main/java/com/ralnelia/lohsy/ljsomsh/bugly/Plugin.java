/*
 * Starts Bugly crash reporting as one of the SDK's plugins. pluginInit reads the Bugly app id from
 * the synced settings through PTController, initialises CrashReport with the application context,
 * and registers the plugin as a controller listener. pluginDestory removes that registration
 * again. The other lifecycle hooks do nothing and answer false, and both version methods return
 * null.
 */
package com.ralnelia.lohsy.ljsomsh.bugly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTModule;
import com.ralnelia.lohsy.sdk.SlotHandler;
import com.tencent.bugly.crashreport.CrashReport;

public
class Plugin
        implements PTConstants, PTModule, SlotHandler
{
    // region Variable Definition

    /**
     * 앱 정보.
     */
    private String        appId;
    private String        appKey;

    /**
     * 플러그인 정보.
     */
    private boolean       enabled;


    // endregion


    // --------------------------------------------
    // region Public Methods


    @Override
    public
    boolean pluginInit(final Context context) {
        final PTController controller = PTController.instance();
        appId = controller.getValue( "mosdk_bugly_appid" );
        // A null or empty id leaves Bugly uninitialised and the plugin unregistered, and
        // pluginInit reports false.
        if ( null == appId || appId.isEmpty() ) {
            PTLog.info( "mosdk: bugly no app id" );
            return false;
        }
        CrashReport.initCrashReport( context.getApplicationContext(), appId, false );
        enabled = true;
        // The plugin is registered only after a successful CrashReport setup.
        controller.addListener( this );
        PTLog.info( "mosdk: bugly inited" );
        return true;
    }// pluginInit


    @Override
    public
    void pluginDestory() {
        final PTController controller = PTController.instance();
        controller.removeListener( this );
    }// pluginDestory


    @Override
    public
    boolean pluginActived(final Context context )
    {
        return false;
    }


    @Override
    public
    boolean pluginInactived(final Context context )
    {
        return false;
    }// pluginInactived


    @Override
    public
    void pluginOnDestroy( final Context context) {


    }// pluginOnDestroy


    @Override
    public
    boolean pluginNewIntent(final Activity activity, final Intent newIntent ) {
        return false;
    }// pluginNewIntent


    @Override
    public
    boolean pluginActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data ) {
        return false;
    }// pluginActivityResult


    @Override
    public
    String pluginId() {
        return "com.ralnelia.lohsy.ljsomsh.bugly.Plugin";
    }// pluginId


    @Override
    public
    String pluginName() {
        return "Bugly plugin";
    }// pluginName


    @Override
    public
    String pluginVersion() {
        // A null result means this plugin reports no version.
        return null;
    }

    @Override
    public
    String pluginInVersion() {
        return null;
    }// pluginInVersion


    @Override
    public final
    boolean handleSlot(final NamedValueStore event ) {

        // The event is ignored, and this always returns false.
        return false;
    }// handleSlot

    // endregion


}// Plugin
