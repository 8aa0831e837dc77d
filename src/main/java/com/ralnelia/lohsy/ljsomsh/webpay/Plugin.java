/*
 * Adds a web payment channel to the SDK controller by registering as the WEBPAY billing and for
 * two slots. A billing start for channel "mol" stores the order, goods and activity, and creates
 * the web order on a worker through CreateOrderTask. The create slot then offers pay types in a
 * dialog; each opens a pay page in a WebPayDialog or a WebViewActivity. Reaching the order's
 * return URL fires the complete slot, which asks the server on a worker and reports success or
 * failure to the trade listener. The failure and completion paths end in close, which drops the
 * order and dismisses PTActivity.
 */
package com.ralnelia.lohsy.ljsomsh.webpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.ListView;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;
import com.ralnelia.lohsy.sdk.ApiRequester;
import com.ralnelia.lohsy.sdk.MOBillingType;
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
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.sdk.SlotHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Plugin implements PTConstants, PTModule, PluginComponent, PayChannel, SlotHandler, PluginInstallListener.InstallCallback, PayChannelAdapter.Listener {

    private String serverId = null;
    private String roleId = null;
    private String extra1 = null;
    private String extra2 = null;
    /**
     * Goods of the pending order; set by handleSlot, cleared by release, and the source of the
     * product parameter.
     */
    private PTGoods product = null;
    /**
     * The pending order's id; non-null while an order is in progress, which is what isReady
     * reports.
     */
    private String orderId = null;
    /**
     * Host activity from the billing start; requests, dialogs, UI-thread posts and receiver
     * removal use it.
     */
    private Activity activity = null;
    /**
     * Set from the fields of a successful create answer. payUrl builds the pay pages, and
     * returnUrl marks a finished payment.
     */
    private String notifyUrl = null;
    private String returnUrl = null;
    private String payUrl = null;
    private PluginInstallListener installReceiver = null;
    private Vector<PTGoods> goodsList = new Vector<PTGoods>();
    /**
     * Request code that identifies the full pay page's result in pluginActivityResult.
     */
    private static final int REQUEST_WEBVIEW = 20001;

    // Gives CreateOrderTask access to the private order call
    static int createOrder(Plugin plugin, Map<String, Object> params) {
        return plugin.createWebOrder(params);
    }

    /**
     * Creates the web payment of the pending order on the server; its pay, notify and return URLs
     * are kept and the answer's fields go into params.
     */
    private int createWebOrder(Map<String, Object> params) {
        // The request carries the common parameters, the order id and the short product id, each
        // URL-encoded. A code of 0 is success, and only then are the URLs replaced.
        int code = ApiRequester.request(params, "gateway.example", "/platform/pay/web/create", SdkUtil.commonParams(activity)
                + "&order=" + SdkUtil.urlEncode(orderId) + "&product=" + SdkUtil.urlEncode(getProductId()));
        if (0 == code) {
            payUrl = (String) params.get("payUrl");
            notifyUrl = (String) params.get("notifyUrl");
            returnUrl = (String) params.get("returnUrl");
        }
        return code;
    }

    /**
     * Shows the pay page of the chosen type; "others" opens the whole page, with every type the
     * server offers, full screen.
     */
    private void showPayPage(String type) {
        if ("others".equals(type)) {
            openFullPayPage();
            return;
        }
        // The type is appended with &, so paypal loads payUrl + "&type=paypal".
        new WebPayDialog(activity, this, payUrl + "&type=" + type).show();
    }

    /**
     * Asks the server whether the order was paid, and completes it; the answer's fields go into
     * params.
     */
    public final int a(Map<String, Object> params) {
        // Reads orderId at call time, so it has to run before close releases the order;
        // slotHandled calls it on a worker thread.
        return ApiRequester.request(params, "gateway.example", "/platform/pay/order/complete",
                SdkUtil.commonParams(activity) + "&order=" + SdkUtil.urlEncode(orderId));
    }

    /**
     * A pay page reached the order's return URL: the order is completed through the complete slot.
     */
    final boolean onPageUrl(String url) {
        // Matches by prefix, so a return URL followed by extra query parameters still counts.
        // Before creation or after release, returnUrl is null and nothing matches.
        if (null == url || null == returnUrl || !url.startsWith(returnUrl)) {
            return false;
        }
        // This empty map reaches slotHandled, which fills it with the server answer and the order
        // fields.
        PTController.instance().slotMessage("slot_id_complete_order_for_extral_plugin", new HashMap<String, Object>());
        return true;
    }

    /**
     * The payment is over: the order is dropped and the payment screen closes.
     */
    private void close() {
        // release comes first, so the order and URLs are gone before the screen closes; with no
        // live PTActivity, only the release happens.
        release();
        PTActivity host = PTActivity.getActivity();
        if (null != host) {
            host.dismiss();
        }
    }

    @Override
    public final String getChannelId() {
        // Billing starts put this id in arg.channel to reach this plugin; it is also the first
        // entry offered in the chooser.
        return "mol";
    }


    @Override
    public boolean pluginInit(Context context) {
        // Registers as a controller listener, for both slots, and as the WEBPAY billing;
        // pluginDestory removes the listener and the slots.
        PTController controller = PTController.instance();
        controller.addListener(this);
        controller.slotRegister("slot_id_create_order_for_extral_plugin", this);
        controller.slotRegister("slot_id_complete_order_for_extral_plugin", this);
        controller.getBillings().put(MOBillingType.WEBPAY, this);
        PTLog.info("mosdk: wyzf inited");
        return true;
    }

    @Override
    public void pluginDestory() {
        PTController controller = PTController.instance();
        controller.removeListener(this);
        controller.slotUnregister("slot_id_complete_order_for_extral_plugin");
        controller.slotUnregister("slot_id_create_order_for_extral_plugin");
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

    /**
     * The full-screen pay page's result: reaching the return URL completes the order, anything else
     * cancels it.
     */
    @Override
    public boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (REQUEST_WEBVIEW != requestCode) {
            return false;
        }
        // A cancelled page, missing data, or a URL outside the return URL all fail the purchase
        // and close. A matching URL instead continues through the complete slot, which closes
        // later.
        if (Activity.RESULT_OK != resultCode || null == data || !onPageUrl(data.getStringExtra("url"))) {
            notifyBuyFailure("Web pay cancelled");
            close();
        }
        return true;
    }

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
    public final void pay(Activity activity, OrderInfo order) {
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void setGoods(PTGoods[] goodsList) {
        this.goodsList.clear();
        for (PTGoods goods : goodsList) {
            this.goodsList.addElement(goods);
        }
    }

    @Override
    public final void release() {
        // After this, isReady is false and onPageUrl matches nothing until a new order is created.
        orderId = null;
        product = null;
        payUrl = null;
        returnUrl = null;
    }

    @Override
    public final boolean isSetupDone() {
        return true;
    }

    @Override
    public final boolean isReady() {
        return null != orderId;
    }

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

    /**
     * The billing start of this channel: the order, goods and host are kept and the web payment is
     * created.
     */
    @Override
    public final boolean handleSlot(NamedValueStore event) {
        // Only the billing start event for this plugin's channel id is taken; any other event
        // returns false.
        if (!"event.platform.billing.start".equals(event.getName()) || !getChannelId().equals(event.get("arg.channel"))) {
            return false;
        }
        this.activity = (Activity) event.get("arg.context");
        this.product = (PTGoods) event.get("arg.product");
        this.orderId = (String) event.get("arg.order");
        // The order is created on a worker thread, and its result comes back through the create
        // slot.
        startOrderThread();
        return true;
    }

    /**
     * Created: the pay types are offered. Completed: the server is asked on a worker, and the
     * game hears the outcome; either way the payment screen closes.
     */
    @Override
    public void slotHandled(String id, final Map<String, Object> params) {
        if ("slot_id_create_order_for_extral_plugin".equals(id)) {
            // arg.return holds the code that CreateOrderTask put in; 0 means the order was
            // created.
            final int code = (Integer) params.get("arg.return");
            // The slot can arrive on the worker thread that created the order, so the dialog work
            // is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (0 == code) {
                        Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        ListView list = new ListView(activity);
                        list.setAdapter(new PayChannelAdapter(activity,
                                new String[]{"mol", "paypal", "mycard", "paymentwall", "others"}, Plugin.this, dialog));
                        dialog.setContentView(list);
                        // Backing out of the chooser fails the purchase and closes. Picking a
                        // channel dismisses the dialog without calling this.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                notifyBuyFailure("Web pay cancelled");
                                close();
                            }
                        });
                        dialog.show();
                    } else {
                        notifyBuyFailure("create order failure: " + code + " " + params.get("msg"));
                        close();
                    }
                }
            });
            return;
        }
        // Any other slot id is the completion, and the server call runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = a(params);
                params.put("arg.channel", getChannelId());
                // The order fields are read here, on the worker, before close on the UI thread
                // releases them.
                params.put("arg.order", orderId);
                params.put("arg.product", product);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PTTradeCallBack callBack = PTController.instance().getTradeListener();
                        // A nonzero code fails the purchase. On success with no trade listener,
                        // the outcome is reported to no one. close runs in every case.
                        if (0 != code) {
                            notifyBuyFailure("complete order failure: " + code + " " + params.get("msg"));
                        } else if (null != callBack) {
                            callBack.buyProductSuccess(params);
                        }
                        close();
                    }
                });
            }
        }).start();
    }

    /**
     * onAlipay and onPurchase pass the stored goods and role fields to other billing events
     * instead of opening a pay page.
     */
    @Override
    public final void onAlipay() {
        PTLog.info("select_GP_pay()");
        PTController controller = PTController.instance();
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
        showPayPage("mol");
    }

    @Override
    public final void onPaypal() {
        PTLog.info("select_paypal_pay()");
        showPayPage("paypal");
    }

    @Override
    public final void onMycard() {
        PTLog.info("select_mycard_pay()");
        showPayPage("mycard");
    }

    @Override
    public final void onUnknown() {
        // Only logs: no pay page opens and close is not called.
        PTLog.info("select_unkown_pay()");
    }

    /**
     * Opens the order's whole pay page full screen; its result comes back to pluginActivityResult.
     */
    @Override
    public final void openFullPayPage() {
        // WebViewActivity loads url and watches navigation for the return prefix.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", payUrl);
        intent.putExtra("return", returnUrl);
        activity.startActivityForResult(intent, REQUEST_WEBVIEW);
    }

    @Override
    public final void onPaymentWall() {
        PTLog.info("select_paymentWall_pay()");
        showPayPage("paymentwall");
    }

    @Override
    public final void onOthers() {
        PTLog.info("select_others_pay()");
        showPayPage("others");
    }

    @Override
    public final void onInstalled() {
        // The receiver is dropped first, so a later broadcast does not start a second order.
        if (null != installReceiver) {
            activity.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        startOrderThread();
    }

    private void startOrderThread() {
        new Thread(new CreateOrderTask(this)).start();
    }

    private String getProductId() {
        String id = product.getIdentifier();
        // Keeps the part after the last dot, so com.game.gem100 gives gem100, and an id without
        // dots is used whole. An id made only of dots splits to an empty array, and the catch
        // leaves null.
        String[] arr = id.split("\\.");
        String ret = null;
        try {
            ret = arr[arr.length - 1];
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * With no trade listener, the failure is only logged.
     */
    private static void notifyBuyFailure(String extra) {
        PTLog.info("Vendor.choFailure: " + extra);
        PTTradeCallBack callBack = PTController.instance().getTradeListener();
        if (null == callBack) {
            PTLog.error("Vendor.choFailure: invalid trade listener");
            return;
        }
        callBack.buyProductFailure(new PTError(300105, extra));
    }
}
