package com.ralnelia.lohsy.sdk;

/**
 * The billing channels, each with its channel id.
 */
public enum MOBillingType {
    GOOGLE("gp"),
    WEBPAY("mol");

    private final String id;

    MOBillingType(String id) {
        this.id = id;
    }

    public String getChannelId() {
        return id;
    }
}
