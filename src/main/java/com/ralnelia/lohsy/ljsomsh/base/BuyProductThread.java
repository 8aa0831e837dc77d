package com.ralnelia.lohsy.ljsomsh.base;

import android.app.Activity;

import com.ralnelia.lohsy.sdk.OrderInfo;
import com.ralnelia.lohsy.sdk.PTGoods;
import com.ralnelia.lohsy.sdk.PTUser;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Carries the goods, activity and extra params into run. All fields are final and set
 * only by the constructor.
 */
final class BuyProductThread extends Thread {
    final PTGoods goods;
    final Activity activity;
    final Plugin plugin;
    final HashMap params;
    BuyProductThread(Plugin plugin, PTGoods product, Activity activity, HashMap<String, Object> params) {
        this.plugin = plugin;
        this.goods = product;
        this.activity = activity;
        this.params = params;
    }
    /**
     * Asks the server for an order of the goods for the current user; the order (as an
     * OrderInfo under "arg.order") and the params go back to the plugin's "order" result.
     */
    @Override
    public final void run() {
        HashMap<String, Object> info = new HashMap<String, Object>();
        PTUser user = plugin.currentUser;
        int code = plugin.serverConfig.createOrder(info, goods.getIdentifier(), null == user ? "" : user.getID(),
                null == user ? "" : user.getSign(), "", new JSONObject(params).toString());
        Object order = info.get("order");
        if (0 == code && order instanceof JSONObject) {
            JSONObject o = (JSONObject) order;
            info.put("arg.order", new OrderInfo(o.optString("orderId"), o.optString("appId"), o.optString("cpOrderId"),
                    o.optString("subject"), o.optString("body"), o.optString("price"), goods, o.optString("notifyUrl"),
                    o.optString("payChannel"), o.optString("signature")));
        }
        info.put("arg.params", params);
        plugin.postResult("order", code, activity, info);
    }
}
