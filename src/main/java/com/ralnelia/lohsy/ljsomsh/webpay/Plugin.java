package com.ralnelia.lohsy.ljsomsh.webpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.OrderInfo;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTError;
import com.ralnelia.lohsy.sdk.PTGoods;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTModule;
import com.ralnelia.lohsy.sdk.PTTradeCallBack;
import com.ralnelia.lohsy.sdk.PayChannel;
import com.ralnelia.lohsy.sdk.PluginComponent;
import com.ralnelia.lohsy.sdk.SlotHandler;

import java.util.Map;
import java.util.Vector;

/**
 * Web payment channel: registers the two order slots and forwards the chosen payment type.
 */
public class Plugin implements PTConstants, PTModule, PluginComponent, PayChannel, SlotHandler, PluginInstallListener.InstallCallback, PayChannelAdapter.Listener {

    private String serverId = null;
    private String roleId = null;
    private String extra1 = null;
    private String extra2 = null;
    private PTGoods product = null;
    private String orderId = null;
    private Activity activity = null;
    private String notifyUrl = null;
    private String returnUrl = null;
    private String payUrl = null;
    private PluginInstallListener installReceiver = null;
    private Vector<PTGoods> goodsList = new Vector<PTGoods>();

    // Gives CreateOrderTask access to the private native order call
    static int createOrder(Plugin plugin, Map<String, Object> params) {
        return plugin.b(params);
    }

    private native int b(Map<String, Object> params);

    private native void a(String type);

    public final native int a(Map<String, Object> params);

    @Override
    public final String getChannelName() {
        return "mol";
    }


    @Override
    public boolean pluginInit(Context context) {
        PTController controller = PTController.instance();
        controller.addListener(this);
        // Both slots are unregistered in pluginDestory, in reverse order.
        controller.slotRegister("slot_id_create_order_for_extral_plugin", this);
        controller.slotRegister("slot_id_complete_order_for_extral_plugin", this);
        PTLog.info("mosdk: wyzf inited");
        return true;
    }

    @Override
    public void pluginDestory() {
        PTController controller = PTController.instance();
        controller.removeListener(this);
        controller.slotUnregister("slot_id_complete_order_for_extral_plugin");
        controller.slotUnregister("slot_id_create_order_for_extral_plugin");
        // The install receiver is unregistered here only if onInstalled has not already done so.
        if (null != installReceiver) {
            activity.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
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
    public void pluginOnDestroy(Context context) {
    }

    @Override
    public boolean pluginNewIntent(Activity activity, Intent intent) {
        return false;
    }

    @Override
    public native boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    @Override
    public String pluginId() {
        return "com.ralnelia.lohsy.ljsomsh.wyzf.Plugin";
    }

    @Override
    public String pluginInVersion() {
        return null;
    }

    @Override
    public String pluginName() {
        return "Web Pay";
    }

    @Override
    public String pluginVersion() {
        return null;
    }


    @Override
    public final void setup(Activity activity, OrderInfo order) {
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final native void a(PTGoods[] goodsList);

    @Override
    public final boolean isSandbox() {
        return false;
    }

    @Override
    public final void setTradeCallBack(PTTradeCallBack listener) {
    }

    @Override
    public final void setPayListener(PayChannel.PayListener listener) {
    }

    @Override
    public final boolean isRefundSupported() {
        return false;
    }

    @Override
    public final native boolean a(NamedValueStore event);

    @Override
    public native void slotHandled(String id, Map<String, Object> params);

    @Override
    public final void onAlipay() {
        PTLog.info("select_GP_pay()");
        PTController controller = PTController.instance();
        // Every order field is copied into the event as it stands, so fields never set go out as
        // null.
        NamedValueStore event = new NamedValueStore(controller, "event.platform.alipay.start");
        event.put("arg.activity", this.activity);
        event.put("arg.product", this.product);
        event.put("arg.server", this.serverId);
        event.put("arg.role", this.roleId);
        event.put("arg.extra.1", this.extra1);
        event.put("arg.extra.2", this.extra2);
        controller.trigger(event);
    }

    @Override
    public final void onPurchase() {
        PTLog.info("select_GP_pay()");
        PTController controller = PTController.instance();
        NamedValueStore event = new NamedValueStore(controller, "event.platform.purcharse");
        event.put("arg.activity", this.activity);
        event.put("arg.product", this.product);
        event.put("arg.server", this.serverId);
        event.put("arg.role", this.roleId);
        event.put("arg.extra.1", this.extra1);
        event.put("arg.extra.2", this.extra2);
        controller.trigger(event);
    }

    @Override
    public final void onMol() {
        PTLog.info("select_mol_pay()");
        a("mol");
    }

    @Override
    public final void onPaypal() {
        PTLog.info("select_paypal_pay()");
        a("paypal");
    }

    @Override
    public final void onMycard() {
        PTLog.info("select_mycard_pay()");
        a("mycard");
    }

    @Override
    public final void onUnknown() {
        // Only logged; no payment flow starts.
        PTLog.info("select_unkown_pay()");
    }

    @Override
    public final native void m();

    @Override
    public final void onPaymentWall() {
        PTLog.info("select_paymentWall_pay()");
        a("paymentwall");
    }

    @Override
    public final void onOthers() {
        PTLog.info("select_others_pay()");
        a("others");
    }

    @Override
    public final void onInstalled() {
        // Unregistered before the order starts so a later install broadcast cannot start a second
        // order.
        if (null != installReceiver) {
            activity.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        startOrderThread();
    }

    private void startOrderThread() {
        // The order call blocks, so it runs off the calling thread.
        new Thread(new CreateOrderTask(this)).start();
    }

    /**
     * Returns the part after the last dot, e.g. "com.game.gem100" gives "gem100"; an identifier
     * with no dots is returned whole.
     */
    private String getProductId() {
        String id = product.getIdentifier();
        String[] arr = id.split("\\.");
        String ret = null;
        try {
            ret = arr[arr.length - 1];
        } catch (Exception e) {
        }
        return ret;
    }

    private static void notifyBuyFailure(String extra) {
        PTLog.info("Vendor.choFailure: " + extra);
        PTTradeCallBack callBack = PTController.instance().getTradeListener();
        if (null == callBack) {
            PTLog.error("Vendor.choFailure: invalid trade listener");
            return;
        }
        // Reported with error code 300105 and the given text; with no trade listener the failure
        // is only logged.
        callBack.buyProductFailure(new PTError(300105, extra));
    }
}
