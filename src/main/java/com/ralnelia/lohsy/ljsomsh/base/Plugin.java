/*
 * Connects the game's platform events to the account and purchase flow. handleSlot turns login,
 * product and purchase events into PTActivity cases or worker threads. Each worker calls
 * ServerConfig off the main thread and hands its code and fields to postResult, and slotHandled
 * reposts them to the main looper, where handleResult dispatches by type. A purchase runs through
 * the shared fields purchaseActivity, pendingOrder and purchasing: they are set when the order
 * arrives and cleared on failure, on consumption or when the payment screen finishes. Accounts sit
 * in the users vector, mirrored to the "mosdk" preferences, and pluginInit must run before events
 * arrive because it loads them and registers the listeners and the base slot.
 */
package com.ralnelia.lohsy.ljsomsh.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ralnelia.lohsy.sdk.AuthListener;
import com.ralnelia.lohsy.sdk.MOAuth;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.OrderInfo;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTError;
import com.ralnelia.lohsy.sdk.PTGoods;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTLoginCallBack;
import com.ralnelia.lohsy.sdk.PTModule;
import com.ralnelia.lohsy.sdk.PTTradeCallBack;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.PayChannel;
import com.ralnelia.lohsy.sdk.PluginComponent;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.sdk.SlotHandler;
import com.caltanix.sdk.ui.LoginForm;
import com.caltanix.sdk.ui.PaymentListForm;
import com.caltanix.sdk.ui.UsersForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One object serves as module, trade callback, slot handler, activity listener and pay listener,
 * so every callback of a purchase lands on the same fields.
 */
public class Plugin 
implements PTConstants, PTModule, PTTradeCallBack, PluginComponent, SlotHandler, PTActivity.ActivityListener, PayChannel.PayListener {
    /**
     * Guards pluginInit so accounts load and listeners register once; pluginDestory clears it so a
     * later pluginInit loads again.
     */
    private boolean initialized;
    private boolean isReadyFlag;
    
    /**
     * True from the moment an order result arrives in handleResult until the purchase fails or is
     * consumed; startBuyProduct does nothing while it is false.
     */
    private boolean purchasing;
    private NamedValueStore trader;
    /**
     * The server's order for the purchase in progress; buyProductFailure, reportBuyFailure,
     * reportChargeFailure, a consume success and onActivityDestroy clear it together with
     * purchasing and purchaseActivity.
     */
    private OrderInfo pendingOrder;
    /**
     * First the activity the purchase event came from, then the payment PTActivity that handleCase
     * stores; the billing.start branch pays on whichever is held.
     */
    private Activity purchaseActivity;
    
    private String lastSyncTime;
    private boolean ready;
    
    private boolean loginPending;
    
    private String appId;
    private String appKey;
    private int channelId;
    
    private boolean billingReady;
    
    /**
     * Refilled from each successful products answer and left untouched by failed ones.
     */
    private Vector<PTGoods> goodsList;
    
    /**
     * Arguments for PaymentListForm, rebuilt for each order with the context, a one-element
     * product array and the purchase params.
     */
    private HashMap<String, Object> extras;
    
    /**
     * Package-visible so BuyProductThread can read its id and sign; while it is null, order
     * requests send empty strings for both.
     */
    PTUser currentUser;
    private Vector<PTUser> users;
    /**
     * Package-visible so the worker threads can call its requests directly.
     */
    ServerConfig serverConfig;
    
    /**
     * Set by the constructor, so getInstance returns the most recently constructed Plugin.
     */
    private static Plugin instance;
    
    /**
     * The purchase event: keeps the activity and asks the server for an order on a
     * BuyProductThread; the order comes back through the base slot.
     */
    private void requestOrder(NamedValueStore nvs) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only these four keys are copied into the params that BuyProductThread serializes and
        // later returns under arg.params.
        String[] keys = {"arg.server", "arg.role", "arg.extra.1", "arg.extra.2"};
        for (String key : keys) {
            params.put(key, nvs.get(key));
        }
        Activity activity = (Activity) nvs.get("arg.activity");
        // Stored before the thread starts, so the billing.start branch has an activity even before
        // the payment screen opens.
        purchaseActivity = activity;
        Thread thread = new BuyProductThread(this, (PTGoods) nvs.get("arg.product"), activity, params);
        thread.start();
    }

    /**
     * Saves the known accounts, newest first, and the current one in the "mosdk" preferences.
     */
    public final void saveUsers(Context context) {
        // Each account becomes an object with name, id, token, sign and modifiers, the same keys
        // pluginInit reads back.
        JSONArray list = new JSONArray();
        try {
            for (PTUser user : users) {
                JSONObject o = new JSONObject();
                o.put("name", user.getName()).put("id", user.getID()).put("token", user.getToken());
                list.put(o.put("sign", user.getSign()).put("modifiers", user.getModifiers()));
            }
        } catch (JSONException e) {
            PTLog.error("Caltanix.saveUsers: " + e);
        }
        prefs(context).edit().putString("mosdk.users", list.toString()).apply();
        // The current id is written only when there is one, because saveCurrentUser calls
        // currentUser.getID().
        if (currentUser != null) {
            saveCurrentUser(context);
        }
    }

    /**
     * One private preferences file holds both the account list and the current id.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mosdk", Context.MODE_PRIVATE);
    }
    
    /**
     * Used by pluginInit to sort the loaded accounts; sortDescending keeps its default false, so
     * the remaining accounts sort by ascending modifiers.
     */
    final class UserComparator implements Comparator {
        boolean sortDescending;
        PTUser sortUser;
        
        public UserComparator() {
        }
        
        /**
         * sortUser first, the others by modifiers (highest first when sortDescending).
         */
        @Override
        public final int compare(Object o0, Object o1) {
            // Example with sortUser S: compare(S, X) gives -1, compare(X, S) gives 1 and
            // compare(S, S) gives 0, so S always sorts to the front.
            if (o0 == sortUser || o1 == sortUser) {
                return o0 == o1 ? 0 : (o0 == sortUser ? -1 : 1);
            }
            // Example: modifiers 3 and 5 give d = -2, so the account with 3 sorts first while
            // sortDescending is false.
            int d = ((PTUser) o0).getModifiers() - ((PTUser) o1).getModifiers();
            return sortDescending ? -d : d;
        }
    }
    
    private UserComparator userComparator;
    
    /**
     * The game's events: open login, ask for the products, buy a product. Others are left to the
     * next listener.
     */
    @Override
    public final boolean handleSlot(NamedValueStore nvs) {
        String name = nvs.getName();
        // Final so the anonymous product thread can pass it on to postResult.
        final Activity activity = (Activity) nvs.get("arg.activity");
        if ("event.platform.login".equals(name)) {
            // The login event only opens the PTActivity; handleCase then decides which form it
            // shows.
            PTActivity.start(activity, "case.platform.login");
        } else if ("event.platform.products".equals(name)) {
            // The products request runs off the main thread, and its answer reaches handleResult's
            // "products" branch through postResult.
            new Thread() {
                @Override
                public void run() {
                    HashMap<String, Object> info = new HashMap<String, Object>();
                    postResult("products", serverConfig.requestProducts(info, String.valueOf(channelId)), activity, info);
                }
            }.start();
        } else if ("event.platform.purcharse".equals(name)) {
            requestOrder(nvs);
        } else if ("event.platform.billing.start".equals(name)) {
            // The chosen channel pays on the payment list's host; false lets the channel's own
            // plugin hear the event too.
            PTController.instance().getBilling().pay(purchaseActivity, pendingOrder);
            return false;
        } else {
            // Returning false for unknown events lets the controller offer them to other handlers;
            // the true below marks the event as consumed.
            return false;
        }
        return true;
    }

    /**
     * Builds the form for the login case (saved accounts with the auto-enter countdown, else the
     * login form) and for the payment case.
     */
    @Override
    public final boolean handleCase(PTActivity pTActivity) {
        String name = pTActivity.getCase();
        if ("case.platform.login".equals(name)) {
            // With no saved accounts the login form shows directly; otherwise UsersForm opens with
            // arg.auto set to TRUE.
            if (users.isEmpty()) {
                showLoginForm(pTActivity);
            } else {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("arg.auto", Boolean.TRUE);
                pTActivity.state(UsersForm.class, args);
            }
            return true;
        }
        if ("case.platform.payment".equals(name)) {
            // The payment PTActivity replaces the order's activity, so billing.start pays on the
            // host that shows the list, and onActivityDestroy can see it finish.
            purchaseActivity = pTActivity;
            // extras was filled by handleResult's "order" branch just before that branch started
            // this case.
            pTActivity.state(PaymentListForm.class, extras);
            return true;
        }
        return false;
    }
    
    /**
     * A third-party login the forms report: the server finds or makes the account for the auth's
     * account id and token.
     */
    public final void notifyAuthSuccess(final PTActivity activity, final MOAuth auth) {
        // handleResult hides this loading indicator when the "account" result arrives, whatever
        // its code.
        activity.showLoading("");
        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> info = new HashMap<String, Object>();
                int code = serverConfig.loginWithAuth(info, auth.getId(), auth.getAccountId(), auth.getAccessToken(), auth.getName());
                // The "account" type falls through to handleResult's last branch, which stores the
                // account or shows the error.
                postResult("account", code, activity, info);
            }
        }.start();
    }

    /**
     * Hands a worker thread's result to the base slot, which answers it on the main thread.
     */
    final void postResult(String type, int code, Activity activity, Map<String, Object> info) {
        // These keys are the ones handleResult reads; arg.return is boxed here and unboxed there.
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("arg.type", type);
        args.put("arg.return", code);
        args.put("arg.activity", activity);
        args.put("arg.info", info);
        // pluginInit registers this plugin for the base slot, so after init the message is meant
        // to reach slotHandled.
        PTController.instance().slotMessage("slot.platform.base", args);
    }
    
    /**
     * Each billing channel has this plugin set as its pay listener in handleResult's order branch;
     * the channel's choice becomes a billing.start event that handleSlot answers by paying.
     */
    @Override
    public final void startBuyProduct(PayChannel pc) {
        // Without an order in progress pendingOrder may be null, so the call is logged and
        // dropped.
        if (!purchasing) {
            PTLog.error("Caltanix.startBuyProduct: is not purchasing");
            return;
        }
        
        Activity activity = purchaseActivity;
        OrderInfo order = pendingOrder;
        String oid = order.getOrderId();
        PTGoods goods = order.getGoods();
        PTController controller = PTController.instance();
        // The event carries the channel, order id, product and context; handleSlot returns false
        // for it, so the channel's own plugin hears it as well.
        NamedValueStore nvs = new NamedValueStore(this, "event.platform.billing.start");
        nvs.put("arg.channel", pc.getChannelId());
        nvs.put("arg.order", oid);
        nvs.put("arg.product", goods);
        nvs.put("arg.context", activity);
        controller.trigger(nvs);
    }

    /**
     * Passed straight to the game's trade listener; a missing listener is only logged, as in the
     * other callbacks here.
     */
    @Override
    public void requestProductsSuccess(PTGoods[] list) {
        PTController controller = PTController.instance();
        PTTradeCallBack callBack = controller.getTradeListener();
        if (callBack == null) {
            PTLog.error("Caltanix.requestProductsSuccess: invalid trade listener");
            return;
        }
        callBack.requestProductsSuccess(list);
    }

    @Override
    public void requestProductsFailure(PTError error) {
        PTController controller = PTController.instance();
        PTTradeCallBack callBack = controller.getTradeListener();
        if (callBack == null) {
            PTLog.error("Caltanix.requestProductsFailure: invalid trade listener");
            return;
        }
        callBack.requestProductsFailure(error);
    }

    /**
     * Success is not passed on directly. With no billing it becomes failure 100102, which clears
     * purchase state; otherwise consumption runs on a ConsumeProductThread.
     */
    @Override
    public void buyProductSuccess(Map<String, Object> info) {
        PTController controller = PTController.instance();
        PTTradeCallBack callBack = controller.getTradeListener();
        // With no trade listener this returns before any state is cleared, so the purchase stays
        // marked as in progress.
        if (callBack == null) {
            PTLog.error("Caltanix.buyProductSuccess: invalid trade listener");
            return;
        }
        if (controller.getBilling() == null) {
            PTLog.info("Caltanix.buyProductSuccess: invalid billing");
            PTError error = new PTError(100102, "Invalid billing");
            buyProductFailure(error);
            return;
        }
        
        Thread thread = new ConsumeProductThread(this, info);
        thread.start();
    }

    @Override
    public void buyProductFailure(PTError error) {
        PTController controller = PTController.instance();
        PTTradeCallBack callBack = controller.getTradeListener();
        // The state clears before the listener check, so a failed purchase is ended even when no
        // listener is set.
        purchasing = false;
        purchaseActivity = null;
        pendingOrder = null;
        if (callBack == null) {
            PTLog.error("Caltanix.buyProductFailure: invalid trade listener");
            return;
        }
        callBack.buyProductFailure(error);
    }

    @Override
    public void consumeSuccess(Map<String, Object> info) {
        PTController controller = PTController.instance();
        PTTradeCallBack callBack = controller.getTradeListener();
        if (callBack == null) {
            PTLog.error("Caltanix.consumeSuccess: invalid trade listener");
            return;
        }
        callBack.consumeSuccess(info);
    }

    @Override
    public void consumeFailure(PTError error) {
        PTController controller = PTController.instance();
        PTTradeCallBack callBack = controller.getTradeListener();
        if (callBack == null) {
            PTLog.error("Caltanix.consumeFailure: invalid trade listener");
            return;
        }
        callBack.consumeFailure(error);
    }
    
    public Plugin() {
        // getInstance returns whichever Plugin was constructed last.
        instance = this;
        ServerConfig config = new ServerConfig();
        // Both the login and API hosts are set here, each on port 443.
        config.setLoginServers("login.example", "login.example");
        this.serverConfig = config;
        
        this.users = new Vector();
        // sortUser stays null until pluginInit sets it to the loaded current account.
        this.userComparator = new UserComparator();
        this.lastSyncTime = "2000-01-01 00:00:00";
        
        this.goodsList = new Vector();
        this.extras = new HashMap();
    }
    
    public static Plugin getInstance() {
        return instance;
    }
    
    public static void showLoginForm(PTActivity activity) {
        activity.state(LoginForm.class);
    }
    
    public static void authenticate(PTActivity activity, AuthListener listener) {
        PTController controller = PTController.instance();
        
        String[] ids = controller.getAuthIds();
        // With no auth ids, no auth is initialized and none gets the listener.
        if (ids == null) {
            return;
        }
        
        HashMap<String, Object> map = new HashMap();
        map.put("arg.fragment.activity", activity);
        map.put("arg.activity", activity);
        map.put("arg.context", activity);
        // Stop at the first auth that is neither ready nor able to initialize.
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            MOAuth auth = controller.getAuth(id);
            // The listener is set on every auth the loop reaches, initialized or not. Example: for
            // ids [g, f, t] where f's initialize returns false, g and f get the listener, but the
            // loop stops before t.
            auth.setListener(listener);
            if (auth.isInitialized())
                continue;
            // initialize receives the activity under three keys, the same map authLogin builds.
            boolean result = auth.initialize(map);
            if (result) {
                continue;
            }
            break;
        }
    }
    
    public static void cancelLogin() {
        PTLog.info("Login cancelled");
        PTController controller = PTController.instance();
        PTLoginCallBack callBack = controller.getLoginListener();
        if (callBack == null) {
            PTLog.info("cancelLogin.cancelLogin: invalid listener");
            return;
        }
        // The game's login listener hears of the cancellation; a missing listener is only logged.
        callBack.loginCancelled();
    }
    
    public final void loginWithAccount(PTActivity activity, String username, String pwd, String unuse) {
        // handleResult hides loading for every posted result, so each account action pairs this
        // indicator with a worker's postResult.
        activity.showLoading("");
        Thread thread = new LoginWithAccountThread(this, username, pwd, unuse, activity);
        thread.start();
    }
    
    public final void registerAccount(PTActivity activity, String username, String pwd, String pwd2, String invitationCode) {
        activity.showLoading("");
        Thread thread = new RegisterAccountThread(this, username, pwd, pwd2, invitationCode, activity);
        thread.start();
    }

    public final void bindAccount(PTActivity activity, String username, String pwd) {
        activity.showLoading("");
        Thread thread = new BindAccountThread(this, username, pwd, activity);
        thread.start();
    }

    public final void openAccountCenter(PTActivity activity) {
        activity.showLoading("");
        Thread thread = new ShowLoginThread(this, activity);
        thread.start();
    }
    
    public static void authLoginWithId(PTActivity activity, String id) {
        if (id != null && !id.isEmpty()) {
            authLogin(activity, PTController.instance().getAuth(id));
            return;
        }
        PTLog.info("Caltanix.authLogin: invalid id");
    }
    
    public static void authLogin(PTActivity activity, MOAuth auth) {
        if (auth == null) {
            PTLog.info("Caltanix.authLogin: invalid auth");
            return;
        }
        // Only auths that authenticate has initialized can log in; others are logged and skipped.
        if (!auth.isInitialized()) {
            PTLog.info("HYActivity.authLogin: invalid auth - " + auth.getId());
            return;
        }
        HashMap<String, Object> map = new HashMap();
        map.put("arg.fragment.activity", activity);
        map.put("arg.activity", activity);
        map.put("arg.context", activity);
        // arg.permissions is put explicitly as null.
        map.put("arg.permissions", null);
        auth.login(map);
    }
    
    /**
     * Builds a four-field PTUser and makes it current through storeUser; storeNewUser does the
     * same with a three-field PTUser.
     */
    private PTUser createAndStoreUser(Context context, String user, String userId, String token, String sign) {
        PTUser userData = new PTUser(user, userId, token, sign);
        userData = storeUser(context, userData, true);
        return userData;
    }

    public final PTUser storeNewUser(Context context, String user, String userId, String token) {
        PTUser userData = new PTUser(user, userId, token);
        userData = storeUser(context, userData, true);
        return userData;
    }
    
    /**
     * Example: with users [A, B, C], storing B' gives [B', A, C]. B' replaces B and keeps B's
     * modifiers. An unknown id is inserted at index 0. saveUsers(context) runs after every change.
     */
    private PTUser storeUser(Context context, PTUser userData, boolean isTokenVerification) {
        String uid = userData.getID();
        int len = users.size();
        PTUser tmp = null;
        // Move an entry with the same id to the front, keeping its modifiers.
        for (int i = 0; i < len; i++) {
            PTUser data = users.elementAt(i);
            String id = data.getID();
            // The comparison is uid.equals(id), so a null id on the new account would throw, while
            // a null stored id only fails to match.
            if (!uid.equals(id)) {
                continue;
            }
            tmp = userData;
            userData.setModifiers(data.getModifiers());
            // Remove then insert at 0 keeps the vector's length; break stops at the first match,
            // so a duplicate id further back stays in the list.
            users.removeElementAt(i);
            users.insertElementAt(userData, 0);
            break;
        }
        
        if (tmp == null) {
            users.insertElementAt(userData, 0);
        } else {
            userData = tmp;
        }
        
        // With false the list changes but currentUser keeps its value; both callers here pass
        // true.
        if (isTokenVerification) {
            this.currentUser = userData;
        }
        
        // saveUsers also writes the current id whenever currentUser is set.
        saveUsers(context);
        return userData;
    }
    
    /**
     * Same move-to-front as storeUser, but user always becomes current and both saveUsers(context) and
     * saveCurrentUser(context) run. A null user is ignored.
     */
    public final void updateUser(Context context, PTUser user) {
        if (user == null) {
            return;
        }

        PTUser tmp = null;
        String uid = user.getID();
        int len = users.size();
        // Example: users [A, B] updated with B' become [B', A], and B' takes over B's modifiers.
        for (int i = 0; i < len; i++) {
            PTUser data = users.elementAt(i);
            String id = data.getID();
            if (!uid.equals(id)) {
                continue;
            }
            tmp = user;
            user.setModifiers(data.getModifiers());
            users.removeElementAt(i);
            users.insertElementAt(user, 0);
            break;
        }
        
        if (tmp == null) {
            users.insertElementAt(user, 0);
        } else {
            user = tmp;
        }
        
        currentUser = user;
        
        this.saveUsers(context);
        this.saveCurrentUser(context);
    }
    
    public final boolean removeUser(String uid) {
        // A null or empty id matches no account.
        if (uid == null || (uid.isEmpty())) {
            return false;
        }
        
        int len = users.size();
        for (int i = 0; i < len; i++) {
            PTUser data = users.elementAt(i);
            String id = data.getID();
            if (!uid.equals(id)) {
                continue;
            }
            // Only the first match is removed; preferences change only at the next saveUsers, and
            // currentUser keeps its value even if it is the removed account.
            users.removeElementAt(i);
            return true;
        }
        return false;
    }
    
    public final boolean hasUser(String uid) {
        if (uid == null || (uid.isEmpty())) {
            return false;
        }
        
        int len = users.size();
        for (int i = 0; i < len; i++) {
            PTUser data = users.elementAt(i);
            String id = data.getID();
            if (uid.equals(id)) {
                return true;
            }
        }
        return false;
    }
    
    public final int getUserCount() {
        return users.size();
    }
    
    public final PTUser getUser(int index) {
        // Out-of-range indexes return null instead of throwing; index 0 is the account most
        // recently stored or updated.
        if (index < 0) {
            return null;
        }
        
        if (index >= users.size()) {
            return null;
        }
        
        return users.elementAt(index);
    }
    
    public final PTUser getCurrentUser() {
        return currentUser;
    }
    
    public final PTUser getLoginUser() {
        // Returns the same field as getCurrentUser.
        return currentUser;
    }
    
    public final void switchUser(PTActivity activity, PTUser user) {
        // A null user is ignored and no loading indicator is shown.
        if (user == null) {
            return;
        }
        
        activity.showLoading("");
        Thread thread = new SwitchUserThread(this, user, activity);
        thread.start();
    }

    /**
     * After a failed account result the login form, if it is showing, accepts input again.
     */
    private static void enableLoginButtons(PTActivity activity) {
        LoginForm form = activity.getLoginForm();
        if (form != null) {
            form.enableLoginButtons();
        }
    }

    /**
     * The three report methods differ in their error codes (300101, 300104, 300105) and in state:
     * product failures leave the purchase state alone, while order and consume failures clear it
     * before reporting.
     */
    private static void reportProductFailure(String message) {
    	PTLog.info(message);
        PTController controller = PTController.instance();
        PTTradeCallBack callBack = controller.getTradeListener();
        if (callBack == null) {
            PTLog.error("Caltanix.rpFailure: invalid trade listener");
        } else {
            callBack.requestProductsFailure(new PTError(300101, message));
        }
    }

    private void reportBuyFailure(String message) {
    	PTLog.info(message);
        purchasing = false;
        purchaseActivity = null;
        pendingOrder = null;
        PTController controller = PTController.instance();
        PTTradeCallBack callBack = controller.getTradeListener();
        if (callBack == null) {
            PTLog.error("Caltanix.coFailure: invalid trade listener");
        } else {
            PTError error = new PTError(300104, message);
            callBack.buyProductFailure(error);
        }
    }

    private void reportChargeFailure(String message) {
        PTLog.info("Caltanix.choFailure: " + message);
        purchasing = false;
        purchaseActivity = null;
        pendingOrder = null;
        PTController controller = PTController.instance();
        PTTradeCallBack callBack = controller.getTradeListener();
        if (callBack == null) {
            PTLog.error("Caltanix.choFailure: invalid trade listener");
        } else {
            PTError error = new PTError(300105, message);
            callBack.buyProductFailure(error);
        }
    }
    
    public final void notifyLoginSuccess(PTActivity activity, PTUser user) {
        if (user == null) {
            PTLog.info("Caltanix.loginSuccess: invalid user");
            return;
        }
        
        PTController controller = PTController.instance();
        // Login success goes out as the billing.logined event with the user and activity, rather
        // than as a direct call to the login listener.
        NamedValueStore nvs = new NamedValueStore(this, "event.platform.billing.logined");
        nvs.put("arg.user", user);
        nvs.put("arg.activity", activity);
        controller.trigger(nvs);
    }
    
    public final boolean isReady() {
        return this.isReadyFlag;
    }
    
    /**
     * A worker's result on the main thread: an account logs in (or its error is shown and the
     * login buttons work again); products, orders and consumption reach the trade listener.
     */
    private void handleResult(Map<String, Object> args) {
        String type = (String) args.get("arg.type");
        // Unboxes the code that postResult always stores under arg.return.
        int code = (Integer) args.get("arg.return");
        Activity activity = (Activity) args.get("arg.activity");
        Map<String, Object> info = (Map<String, Object>) args.get("arg.info");
        // Loading hides before any dispatch, for every type and for failures too.
        PTActivity.hideLoading();
        if ("products".equals(type)) {
            if (code != 0) {
                reportProductFailure("Caltanix.products: " + code);
                return;
            }
            // Example: [{"id":"g1","title":"Gems","price":"0.99"}] gives one PTGoods, and
            // goodsList becomes just that goods; each field is read with optString.
            JSONArray list = (JSONArray) info.get("products");
            PTGoods[] goods = new PTGoods[list.length()];
            // The list is cleared only after a successful answer, so a failed request keeps the
            // previous products.
            goodsList.clear();
            for (int i = 0; i < goods.length; i++) {
                JSONObject o = list.optJSONObject(i);
                goods[i] = new PTGoods(o.optString("id"), o.optString("title"), o.optString("price"));
                goodsList.addElement(goods[i]);
            }
            requestProductsSuccess(goods);
        } else if ("order".equals(type)) {
            if (code != 0) {
                reportBuyFailure("Caltanix.order: " + code);
                return;
            }
            // BuyProductThread stores an OrderInfo under arg.order only when the answer's order is
            // a JSONObject; otherwise this reads null.
            pendingOrder = (OrderInfo) info.get("arg.order");
            purchasing = true;
            // Every billing channel gets this plugin as its pay listener and trade callback, so
            // startBuyProduct and the buy and consume callbacks come back here.
            for (PayChannel pc : PTController.instance().getBillings().values()) {
                pc.setPayListener(this);
                pc.setTradeCallBack(this);
            }
            extras = new HashMap<String, Object>();
            extras.put("arg.context", activity);
            extras.put("arg.product", new PTGoods[]{pendingOrder.getGoods()});
            extras.put("arg.params", info.get("arg.params"));
            // handleCase then shows PaymentListForm with the extras built above.
            PTActivity.start(activity, "case.platform.payment");
        } else if ("consume".equals(type)) {
            if (code != 0) {
                reportChargeFailure("consume " + code);
                return;
            }
            // The purchase state clears before the listener hears of the consumption.
            purchasing = false;
            purchaseActivity = null;
            pendingOrder = null;
            consumeSuccess(info);
        } else {
            // Any other type, such as "account", is treated as a login result, and its activity
            // must be a PTActivity for this cast.
            PTActivity host = (PTActivity) activity;
            if (code != 0) {
                SdkUtil.showErrorByCode(host, code);
                enableLoginButtons(host);
                return;
            }
            // String.valueOf turns a missing field into the text "null" rather than throwing.
            PTUser user = createAndStoreUser(host, String.valueOf(info.get("username")),
                    String.valueOf(info.get("userid")), String.valueOf(info.get("token")), String.valueOf(info.get("sign")));
            // The login screen closes before the login event is triggered.
            host.dismiss();
            notifyLoginSuccess(host, user);
        }
    }

    /**
     * Remembers which account is current, for the next start.
     */
    private void saveCurrentUser(Context context) {
        // Callers call this only when currentUser is set: updateUser assigns it first, and
        // saveUsers checks it.
        prefs(context).edit().putString("mosdk.user.current", currentUser.getID()).apply();
    }

    /**
     * The payment screen closing ends the purchase (list closed, channel done), so its state clears.
     */
    @Override
    public final void onActivityDestroy() {
        // Only the payment screen stored by handleCase is a PTActivity here, and isFinishing is
        // false during a configuration change, so only a real close of that screen ends the
        // purchase.
        if (purchaseActivity instanceof PTActivity && purchaseActivity.isFinishing()) {
            purchasing = false;
            purchaseActivity = null;
            pendingOrder = null;
        }
    }

    @Override
    public final boolean onBackPressed(PTActivity parent) {
        // Returning false leaves back handling to the activity.
        return false;
    }

    @Override
    public final boolean onActivityResult(PTActivity ac, int requestCode, int resultCode, Intent data) {
        // Activity results go on to the controller, which can pass them to the auths and channels.
        return PTController.instance().onActivityResult(ac, requestCode, resultCode, data);
    }

    @Override
    public boolean pluginActived(Context context) {
        return false;
    }

    @Override
    public boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void pluginDestory() {
        // Undoes pluginInit's registrations; the accounts stay in memory until the next pluginInit
        // reloads them.
        PTController controller = PTController.instance();
        controller.removeListener(this);
        controller.slotUnregister("slot.platform.base");
        PTActivity.removeListener(this);
        initialized = false;
    }

    @Override
    public String pluginId() {
        return "com.ralnelia.lohsy.ljsomsh.ptkj.Plugin";
    }

    @Override
    public String pluginInVersion() {
        return "1.0.10011";
    }

    @Override
    public boolean pluginInactived(Context context) {
        return false;
    }

    /**
     * Loads the saved accounts (the current one first) and registers for the game's events, the
     * PTActivity cases and the base slot.
     */
    @Override
    public boolean pluginInit(Context context) {
        if (initialized) {
            return true;
        }
        SharedPreferences sp = prefs(context);
        // The current id, matched below against each loaded account to find currentUser.
        String current = sp.getString("mosdk.user.current", "");
        // Cleared so a reload after pluginDestory does not duplicate accounts.
        users.clear();
        try {
            // A missing list parses as an empty array, leaving no accounts.
            JSONArray list = new JSONArray(sp.getString("mosdk.users", "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                PTUser user = new PTUser(o.optString("name"), o.optString("id"), o.optString("token"), o.optString("sign"));
                // optInt gives 0 when modifiers is missing.
                user.setModifiers(o.optInt("modifiers"));
                users.addElement(user);
                if (current.equals(user.getID())) {
                    currentUser = user;
                }
            }
        } catch (JSONException e) {
            PTLog.error("Caltanix.loadUsers: " + e);
        }
        // Example: loaded [A(2), B(5), C(1)] with B current sort to [B, C, A], with B first and
        // the rest by ascending modifiers.
        userComparator.sortUser = currentUser;
        Collections.sort(users, userComparator);

        // Registration comes after loading, so the first events already see the saved accounts.
        PTController controller = PTController.instance();
        controller.addListener(this);
        controller.slotRegister("slot.platform.base", this);
        PTActivity.addListener(this);
        initialized = true;
        return true;
    }

    @Override
    public String pluginName() {
        return "Base Services";
    }

    @Override
    public boolean pluginNewIntent(Activity activity, Intent newIntent) {
        return false;
    }

    @Override
    public void pluginOnDestroy(Context context) {
    }

    @Override
    public String pluginVersion() {
        return "1.0.10001";
    }

    /**
     * Workers post here from their own thread; the result is answered on the main thread.
     */
    @Override
    public void slotHandled(String name, final Map<String, Object> args) {
        // The slot name is not read; every message goes to handleResult on the main looper, so the
        // forms and listeners are touched only on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleResult(args);
            }
        });
    }
}
