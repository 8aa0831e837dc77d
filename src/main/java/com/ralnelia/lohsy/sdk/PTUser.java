package com.ralnelia.lohsy.sdk;

/**
 * A platform account: name, id, login token and sign; modifiers are kept across updates.
 */
public class PTUser {
    private String name;
    private String id;
    private String token;
    private String sign;
    private int modifiers;

    public PTUser(String name, String id, String token) {
        this(name, id, token, "");
    }

    public PTUser(String name, String id, String token, String sign) {
        this.name = name;
        this.id = id;
        this.token = token;
        this.sign = sign;
    }

    public final String getName() {
        return name;
    }

    public final String getID() {
        return id;
    }

    public final String getToken() {
        return token;
    }

    public final String getSign() {
        return sign;
    }

    public final int getModifiers() {
        return modifiers;
    }

    public final void setModifiers(int modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * A guest account has no name of its own.
     */
    public final boolean isGuestAccount() {
        return name == null || name.isEmpty();
    }
}
