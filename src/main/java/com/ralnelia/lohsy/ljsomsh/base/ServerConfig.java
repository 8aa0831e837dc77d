package com.ralnelia.lohsy.ljsomsh.base;

import com.ralnelia.lohsy.sdk.ApiRequester;
import com.ralnelia.lohsy.sdk.OrderInfo;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.SdkUtil;

import java.util.Map;

/**
 * Holds the login and API hosts with their ports and sends the platform's requests. Each request
 * returns the answer's code (0 = done, -1 = no answer) and puts the answer's fields in the map.
 */
public final class ServerConfig
implements PTConstants {
    private String loginHost;
    private int loginPort;
    private String apiHost;
    private int apiPort;
    
    private String apiBackupHost;
    private String loginBackupHost;
    
    /**
     * Hosts start as empty strings, not null. Ports stay 0 until setLoginServers runs.
     */
    public ServerConfig() {
        this.loginHost = "";
        this.apiHost = "";
        this.apiBackupHost = "";
        this.loginBackupHost = "";
    }
    
    /**
     * host0 becomes the API backup host and host1 the login backup host; neither port is changed.
     */
    public final void setApiHosts(String host0, String host1) {
        this.apiBackupHost = host0;
        this.loginBackupHost = host1;
    }
    
    /**
     * host0 is the login host and host1 the API host. Both ports are fixed at 443, the HTTPS
     * default.
     */
    public final void setLoginServers(String host0, String host1) {
        this.loginHost = host0;
        this.loginPort = 443;
        this.apiHost = host1;
        this.apiPort = 443;
    }

    public final String getApiBackupHost() {
        return this.apiBackupHost;
    }
    
    public final String getLoginBackupHost() {
        return this.loginBackupHost;
    }
    
    public final native int a(Plugin plugin, Map<String, Object> info, String[] result, String url);

    /**
     * Guest login: the server keeps one guest account per device.
     */
    public final int guestLogin(Map<String, Object> map) {
        return request(map, loginHost, "/platform/account/guest", null);
    }

    /**
     * Has the server deliver (consume) a paid order.
     */
    public final int consumeOrder(Map<String, Object> map, OrderInfo orderInfo) {
        return request(map, apiHost, "/platform/pay/order/consume",
                SdkUtil.commonParams(PTController.instance().getContext()) + "&" + orderInfo.toQueryString());
    }

    /**
     * Checks a saved account's token and sign.
     */
    public final int verifyUser(Map<String, Object> map, PTUser user) {
        return request(map, loginHost, "/platform/account/verify", SdkUtil.userParams(PTController.instance().getContext(), user));
    }

    /**
     * The products sold through a channel, under "products".
     */
    public final int requestProducts(Map<String, Object> map, String cid) {
        return request(map, apiHost, "/platform/pay/products", null, "channel", cid);
    }

    public final int login(Map<String, Object> map, String username, String password) {
        return request(map, loginHost, "/platform/account/login", null, "username", username, "password", password);
    }

    public final int register(Map<String, Object> map, String username, String password, String invitation) {
        return request(map, loginHost, "/platform/account/register", null, "username", username, "password", password, "invitation", invitation);
    }

    /**
     * A third-party login: the server finds or makes the account for the auth's account id.
     */
    public final int loginWithAuth(Map<String, Object> info, String auth, String accountId, String token, String name) {
        return request(info, loginHost, "/platform/account/auth", null, "auth", auth, "accountid", accountId, "accesstoken", token, "name", name);
    }
    /**
     * Creates an order of a product for the user, under "order".
     */
    public final int createOrder(Map<String, Object> info, String product, String userId, String sign, String channelId, String extras) {
        return request(info, apiHost, "/platform/pay/order/create", null, "product", product, "userid", userId,
                "sign", sign, "channel", channelId, "extras", extras);
    }
    public final native int a(Map<String, Object> map, Map<String, String> object);
    public final native int b(Map<String, Object> map, String url);

    /**
     * Binds the guest that the user fields (SdkUtil.userParams(Context, PTUser)) name to a name and password.
     */
    public final int bindAccount(Map<String, Object> map, String username, String password, String guest) {
        return request(map, loginHost, "/platform/account/bind", guest, "username", username, "password", password);
    }

    /**
     * Sends the common fields (or the given user fields) and the name/value pairs to host and path.
     */
    private static int request(Map<String, Object> info, String host, String path, String fields, String... pairs) {
        StringBuilder body = new StringBuilder(fields != null ? fields : SdkUtil.commonParams(PTController.instance().getContext()));
        for (int i = 0; i < pairs.length; i += 2) {
            body.append('&').append(pairs[i]).append('=').append(SdkUtil.urlEncode(pairs[i + 1]));
        }
        return ApiRequester.request(info, host, path, body.toString());
    }
}
