/*
 * Adds Helpshift customer support as a platform module. pluginInit installs Helpshift with the api
 * key, domain and app id read from the controller and then registers for events, and handleSlot
 * opens a conversation when the helpshift.start event arrives. The support delegate's sessionEnded
 * hands the remembered activity back to the controller's float window; the other delegate
 * callbacks are empty.
 */
package com.ralnelia.lohsy.ljsomsh.helpshft;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTModule;
import com.ralnelia.lohsy.sdk.SlotHandler;

import java.io.File;

public class Plugin 
implements PTConstants, PTModule, Support.Delegate, SlotHandler {
    /**
     * The activity support was opened from; handed to the controller when the session ends.
     */
    private Activity activity;
    
    @Override
    public String pluginId() { 
        return "com.ralnelia.lohsy.ljsomsh.helpshft.Plugin";
    }

    @Override
    public String pluginName() {
        return "helpshft plugin";
    }

    @Override
    public String pluginVersion() {
        return "1.0";
    }

    @Override
    public String pluginInVersion() {
        return "1.0";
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
        try {
            // Core.init runs before install, which receives the application context and the three
            // controller values.
            Core.init(Support.getInstance());
            Core.install((Application) context.getApplicationContext(),
                    controller.getValue("mosdk_helpshift_apikey"),
                    controller.getValue("mosdk_helpshift_domain"),
                    controller.getValue("mosdk_helpshift_appid"));
        } catch (InstallException e) {
            // On InstallException neither the delegate nor the listener is set, so start events
            // never reach this plugin.
            PTLog.info("mosdk: helpshift not installed - " + e.getMessage());
            return false;
        }
        // Setting the delegate is what routes sessionEnded to this object.
        Support.setDelegate(this);
        controller.addListener(this);
        PTLog.info("mosdk: helpshift inited");
        return true;
    }

    @Override
    public void pluginOnDestroy(Context context) {
    }

    @Override
    public void pluginDestory() {
        // Only the event listener is removed; the Support delegate stays set to this object.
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
        // Other events return false and are left to other handlers.
        if (!"event.platform.helpshift.start".equals(nvs.getName())) {
            return false;
        }
        // Kept for sessionEnded; each start event replaces it.
        activity = (Activity) nvs.get("arg.activity");
        Support.showConversation(activity);
        return true;
    }

    @Override
    public void sessionBegan() {
    }

    @Override
    public void sessionEnded() {
        // The activity is the one from the last start event, and it is null if none came.
        PTController.instance().enableFloatWondowToShow(activity);
    }

    @Override
    public void newConversationStarted(String message) {
    }

    @Override
    public void conversationEnded() {
    }

    @Override
    public void userRepliedToConversation(String newMessage) {
    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
    }

    @Override
    public void displayAttachmentFile(File attachmentFile) {
    }

    @Override
    public void didReceiveNotification(int newMessagesCount) {
    }
}
