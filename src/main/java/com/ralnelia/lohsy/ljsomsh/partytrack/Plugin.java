package com.ralnelia.lohsy.ljsomsh.partytrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTModule;
import com.ralnelia.lohsy.sdk.SlotHandler;

/**
 * Wrapper plugin for the PartyTrack SDK. Init and slot handling are native, so the fields are read
 * and written only there.
 */
public class Plugin 
implements PTConstants, PTModule, SlotHandler {
    
    private String sdkTag;
    private int sdkCode;
    private boolean loaded;
    private boolean enabled;
    
    public Plugin() {
        // The tag is non-null from construction, so string calls on it cannot throw before init
        // sets it.
        sdkTag = "";
    }
    
    @Override
    public String pluginId() {
        return "com.ralnelia.lohsy.ljsomsh.partytrack.Plugin";
    }

    @Override
    public String pluginName() {
        return "PartyTrack SDK";
    }

    @Override
    public String pluginVersion() {
        return "1.13.0";
    }

    /**
     * Reported separately from pluginVersion; the two strings differ and must be updated on their
     * own.
     */
    @Override
    public String pluginInVersion() {
    	return "1.0.10003";
    }

    @Override
    public boolean pluginActived(Context context) {
        return false;
    }

    @Override
    public boolean pluginInactived(Context context) {
        return false;
    }

    @Override
    public native boolean pluginInit(Context context);

    @Override
    public void pluginOnDestroy(Context context) {
    }

    /**
     * Removes this plugin from the controller's listeners; call once on teardown.
     */
    @Override
    public void pluginDestory() {
        PTController.instance().removeListener(this);
    }

    @Override
    public boolean pluginActivityResult(Activity activity, int requestCode,
                                        int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean pluginNewIntent(Activity activity, Intent newIntent) {
        return false;
    }

    @Override
    public final native boolean a(NamedValueStore nvs);
}
