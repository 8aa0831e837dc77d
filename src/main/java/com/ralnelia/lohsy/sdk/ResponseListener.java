package com.ralnelia.lohsy.sdk;

/**
 * Receives a requester's parsed response.
 */
public interface ResponseListener {
    void onResponse(Object response);
}
