/*
 * Immutable record of a game character's server id, role id and locale that the share views take;
 * nothing is checked, so any of them may be null.
 */
package com.ralnelia.lohsy.sdk;

/**
 * The game's character: server, role and locale.
 */
public class PTGameUser {
    private final String serverId;
    private final String roleId;
    private final String locale;

    public PTGameUser(String serverId, String roleId, String locale) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.locale = locale;
    }

    public final String getServerId() {
        return serverId;
    }

    public final String getRoleId() {
        return roleId;
    }

    public final String getLocale() {
        return locale;
    }
}
