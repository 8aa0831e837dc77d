package com.ralnelia.lohsy.ljsomsh.base;

import com.ralnelia.lohsy.sdk.OrderInfo;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTUser;

import java.util.Map;

/**
 * Holds the login and API hosts with their ports; all requests go through native overloads.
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
    
    /**
     * Overloads are picked by argument types. A literal null in the second position is ambiguous
     * among the String, PTUser, OrderInfo and Map forms and will not compile without a cast.
     */
    public final native int a(Plugin plugin, Map<String, Object> info, String[] result, String url);

    public final native int a(Map<String, Object> map);
    public final native int a(Map<String, Object> map, OrderInfo orderInfo);
    public final native int a(Map<String, Object> map, PTUser user);
    public final native int a(Map<String, Object> map, String cid);
    public final native int a(Map<String, Object> map, String userId, String sign);
    public final native int a(Map<String, Object> map, String url, String userId, String sign);
    public final native int a(Map<String, Object> info, String url, String user, String sign, String sign1);
    public final native int a(Map<String, Object> info, String url, String userId, String sign, String channelId, String extras);
    public final native int a(Map<String, Object> map, Map<String, String> object);
    public final native int b(Map<String, Object> map, String url);
    public final native int b(Map<String, Object> map, String url, String userId, String sign);
}
