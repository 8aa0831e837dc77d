package com.ralnelia.lohsy.sdk;

/**
 * The game's listener for the SDK's start-up result.
 */
public interface PTInitCallBack {
    void initSuccess();

    void initFailure(PTError error);
}
