/*
 * Passes platform slot events to the game. pluginInit adds the module to the shared controller's
 * listeners. The initialized flag makes a repeated init add it only once, and pluginDestory
 * removes it and clears the flag. While the module is registered, handleSlot receives each named
 * event. A billing login goes to the controller's login callback, and a small-game start launches
 * SmallGameActivity and sets the active flag that isActive reports. The other module hooks return
 * fixed values and do nothing else.
 */
package com.ralnelia.lohsy.ljsomsh.gamecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnelia.lohsy.ljsomsh.gamecontrol.smallGame.SmallGameActivity;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTLoginCallBack;
import com.ralnelia.lohsy.sdk.PTModule;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.SlotHandler;

/**
 * Game-control module. It registers itself as a slot listener on the shared controller once per
 * init, until it is destroyed.
 */
public class Plugin implements PTModule, SlotHandler, PTConstants {
    private boolean reInitialized = false;
    private Boolean loginAuthResult = false;
    /**
     * Set when a small game is launched; nothing in this class sets it back to false.
     */
    private boolean active = false;
    /**
     * Stops pluginInit from adding the listener twice; pluginDestory clears it so a later init
     * registers again.
     */
    private boolean initialized = false;

    @Override
    public boolean pluginInit(Context context) {
        // A repeated init still reports success, so the caller sees the module as ready.
        if(this.initialized) {
            PTLog.info("mosdk: gamecontroll reInit");
            return true;
        }

        // From here on, handleSlot receives the controller's slot events.
        PTController.instance().addListener(this);
        PTLog.info("mosdk: gamecontrol init success");
        this.initialized = true;

        return true;
    }

    @Override
    public void pluginDestory() {
        // Undoes the addListener call made in pluginInit, so a later init adds it again.
        PTController.instance().removeListener(this);
        this.initialized = false;
    }

    /**
     * Gives the user to whatever login callback the controller holds at that moment; with none
     * set, the login is only logged and dropped.
     */
    private static void notifyLoginSuccess(PTUser user) {
        PTController controller = PTController.instance();
        PTLoginCallBack listener = controller.getLoginListener();
        if(listener == null)
        {
            PTLog.info("Caltanix.loginSuccess: invalid login listener");
            return;
        }
        listener.loginSuccess(user);
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * A login the base plugin reports goes on to the game; the small-game event opens
     * SmallGameActivity over the activity it carries.
     */
    @Override
    public final boolean handleSlot(NamedValueStore params) {
        String name = params.getName();
        // The event must carry a PTUser under "arg.user", because the value is cast without a
        // check.
        if ("event.platform.billing.logined".equals(name)) {
            notifyLoginSuccess((PTUser) params.get("arg.user"));
            return true;
        }
        if ("event.platform.smallgame.start".equals(name)) {
            // The event must carry an Activity under "arg.activity"; it is both the context of the
            // explicit intent and the one that starts the new screen.
            Activity activity = (Activity) params.get("arg.activity");
            activity.startActivity(new Intent(activity, SmallGameActivity.class));
            this.active = true;
            return true;
        }
        // False tells the controller that this module did not handle the event.
        return false;
    }

    @Override
    public String pluginId()
    {return "com.ralnelia.lohsy.ljsomsh.gamecontrol.Plugin";}

    @Override
    public boolean pluginActivityResult (Activity act, int request, int result, Intent data)
    {return false;}

    @Override
    public boolean pluginNewIntent (Activity act, Intent intent)
    {return false;}

    @Override
    public void pluginOnDestroy (Context context)
    {}

    /**
     * Name, version and internal version are all reported as null.
     */
    @Override
    public String pluginName()
    {return null;}

    @Override
    public String pluginVersion()
    {return null;}

    @Override
    public String pluginInVersion()
    {return null;}

    @Override
    public boolean pluginActived (Context context)
    {return false;}

    @Override
    public boolean pluginInactived (Context context)
    {return false;}

}
