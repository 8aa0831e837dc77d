/*
 * Starts PartyTrack tracking with the app id and key read from the controller, then sends the name
 * of each statistics event to it. pluginInit must succeed first, which needs a numeric id and a
 * non-empty key, because enabled stays false until then and handleSlot ignores events while it
 * does. Events are never consumed.
 */
package com.ralnelia.lohsy.ljsomsh.partytrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTModule;
import com.ralnelia.lohsy.sdk.SlotHandler;

import it.partytrack.sdk.Track;

/**
 * Wrapper plugin for the PartyTrack SDK. The fields are read and written only by init and slot
 * handling.
 */
public class Plugin 
implements PTConstants, PTModule, SlotHandler {
    
    private String appKey;
    private int appId;
    private boolean loaded;
    private boolean enabled;
    
    public Plugin() {
        // The key is non-null from construction, so string calls on it cannot throw before init
        // sets it.
        appKey = "";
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
    public boolean pluginInit(Context context) {
        PTController controller = PTController.instance();
        // Example: "1234" parses to 1234; a null or non-numeric value throws
        // NumberFormatException, and init fails.
        String id = controller.getValue("mosdk_partytrack_appid");
        String key = controller.getValue("mosdk_partytrack_appkey");
        try {
            appId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            PTLog.info("mosdk: partytrack invalid app id " + id);
            return false;
        }
        // The key is checked only after the id has parsed.
        if (null == key || key.isEmpty()) {
            PTLog.info("mosdk: partytrack no app key");
            return false;
        }
        appKey = key;
        // Tracking starts with the application context, so it is not tied to an activity.
        Track.start(context.getApplicationContext(), appId, appKey);
        loaded = true;
        enabled = true;
        // The listener is added only after every check has passed, so a failed init receives no
        // events.
        controller.addListener(this);
        PTLog.info("mosdk: partytrack inited");
        return true;
    }

    @Override
    public void pluginOnDestroy(Context context) {
    }

    @Override
    public void pluginDestory() {
        // Only the listener is removed; enabled and loaded keep their values.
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
    public final boolean handleSlot(NamedValueStore nvs) {
        if (!enabled || !"event.platform.statistics".equals(nvs.getName())) {
            return false;
        }
        // The event name is read from arg.name and cast to String.
        Track.event((String) nvs.get("arg.name"));
        // Not consumed, so the other trackers hear the event too.
        return false;
    }
}
