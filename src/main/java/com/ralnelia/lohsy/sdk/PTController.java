/*
 * Holds one process-wide instance, created lazily, that every part of the SDK reaches through
 * instance(). init hooks a lifecycle handler and loads the plugins in PLUGINS order, keeping only
 * those whose start succeeds. Events pass through trigger to the registered listeners in order
 * until one handles them, while slot messages go to the single component registered under a name.
 * Activity results go to the plugins in load order. destroy tears the plugins and hooks down and
 * clears the instance.
 */
package com.ralnelia.lohsy.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralnelia.lohsy.ljsomsh.ad.AdConfig;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The SDK's hub: plugins, auths, billings, event listeners, slots, settings values and the game's
 * listeners.
 */
public final class PTController {
    /**
     * Loaded in this order, which the plugin map keeps; a name that yields no instance is skipped.
     */
    private static final String[] PLUGINS = {
            "com.ralnelia.lohsy.ljsomsh.base.Plugin",
            "com.ralnelia.lohsy.sdk.facebook.Plugin",
            "com.ralnelia.lohsy.ljsomsh.google.Plugin",
            "com.ralnelia.lohsy.ljsomsh.webpay.Plugin",
            "com.ralnelia.lohsy.ljsomsh.appsflyer.Plugin",
            "com.ralnelia.lohsy.ljsomsh.bugly.Plugin",
            "com.ralnelia.lohsy.ljsomsh.partytrack.Plugin",
            "com.ralnelia.lohsy.ljsomsh.helpshft.Plugin",
            "com.ralnelia.lohsy.ljsomsh.gamecontrol.Plugin",
    };
    /**
     * Cleared by destroy, so instance() builds a fresh controller after it.
     */
    private static PTController gInstance;

    /**
     * True while the first settings sync runs with no saved settings to fall back to.
     */
    public boolean isAuthorize;
    /**
     * Set by init to the Application, which destroy casts it back to.
     */
    private Context context;
    private ActivityLifecycleHandler handler;
    /**
     * Insertion order is load order, and onActivityResult and destroy both walk it.
     */
    private final LinkedHashMap<String, PTModule> plugins = new LinkedHashMap<String, PTModule>();
    private final LinkedHashMap<String, MOAuth> auths = new LinkedHashMap<String, MOAuth>();
    private final HashMap<MOBillingType, PayChannel> billings = new HashMap<MOBillingType, PayChannel>();
    private PayChannel billing;
    /**
     * A Vector; trigger walks a snapshot, so handlers may add or remove listeners while it
     * dispatches.
     */
    private final Vector<SlotHandler> listeners = new Vector<SlotHandler>();
    /**
     * One component per name; registering a name again replaces the earlier one.
     */
    private final HashMap<String, PluginComponent> slots = new HashMap<String, PluginComponent>();
    private AdConfig config;
    private PTInitCallBack initListener;
    private PTLoginCallBack loginListener;
    private PTTradeCallBack tradeListener;
    private ResourceManager transfer;
    private Activity floatWindowActivity;

    /**
     * Synchronized so threads racing on the first call share one instance.
     */
    public static synchronized PTController instance() {
        if (null == gInstance) {
            gInstance = new PTController();
        }
        return gInstance;
    }

    /**
     * Hooks the start-up to the activity lifecycle, then loads the plugins the SDK ships and starts
     * each; a plugin whose start fails is dropped.
     */
    public void init(Application application) {
        this.context = application;
        // The same handler gets lifecycle callbacks, the "slot.alc.sync" slot and PTActivity
        // events; destroy undoes the first and last.
        handler = new ActivityLifecycleHandler();
        application.registerActivityLifecycleCallbacks(handler);
        slotRegister("slot.alc.sync", handler);
        PTActivity.addListener(handler);
        // Plugins start with the settings the last sync saved.
        this.config = AdConfig.saved(application);
        for (String name : PLUGINS) {
            PTModule module = (PTModule) SdkUtil.newInstanceOf(name, PTModule.class);
            if (null == module) {
                continue;
            }
            // Added before pluginInit so the plugin can be found by id while it starts. An id that
            // repeats replaces the earlier entry, and a failed start then removes that id
            // altogether.
            plugins.put(module.pluginId(), module);
            if (!module.pluginInit(this.context)) {
                PTLog.info("PTController.init: plugin not started - " + name);
                plugins.remove(module.pluginId());
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Destroys each plugin and undoes the start-up hooks; the next instance() starts afresh.
     */
    public void destroy() {
        // A snapshot; each plugin gets pluginOnDestroy and then pluginDestory before the map is
        // cleared.
        for (PTModule module : plugins.values().toArray(new PTModule[0])) {
            module.pluginOnDestroy(context);
            module.pluginDestory();
        }
        plugins.clear();
        // The handler is null when init never ran, and then there is nothing to unregister.
        if (null != handler) {
            ((Application) context).unregisterActivityLifecycleCallbacks(handler);
            PTActivity.removeListener(handler);
        }
        gInstance = null;
    }

    // region events and slots

    /**
     * Offers the event to each listener until one handles it.
     */
    public boolean trigger(NamedValueStore nvs) {
        // The first handler returning true stops the walk, so the order in which listeners were
        // added decides who gets an event.
        for (SlotHandler handler : listeners.toArray(new SlotHandler[0])) {
            if (handler.handleSlot(nvs)) {
                return true;
            }
        }
        PTLog.info("PTController.trigger: unhandled - " + nvs);
        return false;
    }

    public void addListener(SlotHandler handler) {
        // Null and an already added handler are ignored, so a handler gets each event at most
        // once.
        if (null != handler && !listeners.contains(handler)) {
            listeners.addElement(handler);
        }
    }

    public void removeListener(SlotHandler handler) {
        // Removing a handler that is not there does nothing.
        listeners.removeElement(handler);
    }

    public void slotRegister(String name, PluginComponent component) {
        slots.put(name, component);
    }

    public void slotUnregister(String name) {
        slots.remove(name);
    }

    public void slotMessage(String name, Map<String, Object> args) {
        // A name with no component is logged and the message dropped; nothing is thrown.
        PluginComponent component = slots.get(name);
        if (null == component) {
            PTLog.info("PTController.slotMessage: no slot - " + name);
            return;
        }
        component.slotHandled(name, args);
    }

    /**
     * Sends a named event to the tracking plugins.
     */
    public void customEventStatistics(String name) {
        NamedValueStore nvs = new NamedValueStore(this, "event.platform.statistics");
        nvs.put("arg.name", name);
        // Only the first listener that accepts the event sees it, because trigger stops there.
        trigger(nvs);
    }

    // endregion

    // region settings

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public String getValue(String key) {
        // Null until settings exist, either before init loads them or after setConfig(null).
        return null == config ? null : config.getValue(key);
    }

    // endregion

    // region plugins, auths, billings

    public PTModule getPlugin(String id) {
        return plugins.get(id);
    }

    public String[] getPluginIds() {
        // Ids come back in plugin load order.
        return plugins.keySet().toArray(new String[0]);
    }

    public int getPluginsCount() {
        return plugins.size();
    }

    public void addAuth(MOAuth auth) {
        // Keyed by getId(); an auth with the same id replaces the earlier one.
        auths.put(auth.getId(), auth);
    }

    public MOAuth getAuth(String id) {
        return auths.get(id);
    }

    public String[] getAuthIds() {
        return auths.keySet().toArray(new String[0]);
    }

    public int getAuthsCount() {
        return auths.size();
    }

    public void removeAuth(MOAuth auth) {
        // Removes by id, so whichever auth is stored under that id goes.
        auths.remove(auth.getId());
    }

    public PayChannel getBilling() {
        return billing;
    }

    public void setBilling(PayChannel billing) {
        this.billing = billing;
    }

    public HashMap<MOBillingType, PayChannel> getBillings() {
        return billings;
    }

    /**
     * Activity results go to each plugin until one handles it.
     */
    public boolean onActivityResult(PTActivity activity, int requestCode, int resultCode, Intent data) {
        // Plugins are asked in load order, and the first that returns true ends the walk.
        for (PTModule module : plugins.values().toArray(new PTModule[0])) {
            if (module.pluginActivityResult(activity, requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region the game's listeners

    public PTInitCallBack getInitListener() {
        return initListener;
    }

    public void setInitListener(PTInitCallBack listener) {
        this.initListener = listener;
    }

    public PTLoginCallBack getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(PTLoginCallBack listener) {
        this.loginListener = listener;
    }

    public PTTradeCallBack getTradeListener() {
        return tradeListener;
    }

    public void setTradeListener(PTTradeCallBack listener) {
        this.tradeListener = listener;
    }

    public void initSuccess() {
        // With no listener set, the result is logged and dropped.
        if (null == initListener) {
            PTLog.info("PTController.initSuccess: invalid init listener");
            return;
        }
        initListener.initSuccess();
    }

    public void initFailure(PTError error) {
        if (null == initListener) {
            PTLog.info("PTController.initFailure: invalid init listener");
            return;
        }
        initListener.initFailure(error);
    }

    // endregion

    /**
     * The game's main activity: the launcher activity of the application.
     */
    public String getMainActivityName() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null when the package has no launcher activity.
        return null == intent ? null : intent.getComponent().getClassName();
    }

    public ResourceManager getTransfer() {
        // Created on first use and registered once as the "slot.platform.ad" component; later
        // calls return the same instance.
        if (null == transfer) {
            transfer = new ResourceManager();
            slotRegister("slot.platform.ad", transfer);
        }
        return transfer;
    }

    /**
     * Lets the float window show again over the given activity.
     */
    public void enableFloatWondowToShow(Activity activity) {
        this.floatWindowActivity = activity;
    }
}
