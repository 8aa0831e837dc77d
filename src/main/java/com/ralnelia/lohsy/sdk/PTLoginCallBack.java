package com.ralnelia.lohsy.sdk;

/**
 * The game's listener for login results.
 */
public interface PTLoginCallBack {
    void loginSuccess(PTUser user);

    void loginFailure(PTError error);

    void loginCancelled();
}
