package com.ralnelia.lohsy.ljsomsh.helpshft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.helpshift.support.Support;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTModule;
import com.ralnelia.lohsy.sdk.SlotHandler;

import java.io.File;

/**
 * Bridges Helpshift support callbacks into the SDK. The controller also holds this as a listener,
 * which pluginDestory removes.
 */
public class Plugin 
implements PTConstants, PTModule, Support.Delegate, SlotHandler {
    /**
     * Handed to the controller when a support session ends. This class never assigns it, so it may
     * be null there.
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
    public native boolean pluginInit(Context context);

    @Override
    public void pluginOnDestroy(Context context) {
    }

    /**
     * Unregisters from the controller so no events arrive after teardown. Only the listener is
     * dropped; the activity reference is kept.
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

    @Override
    public void sessionBegan() {
    }

    /**
     * Lets the floating window show again once the support screen closes, using the stored
     * activity.
     */
    @Override
    public void sessionEnded() {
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
