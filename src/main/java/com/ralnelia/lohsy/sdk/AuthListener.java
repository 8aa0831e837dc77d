package com.ralnelia.lohsy.sdk;

/**
 * Hears the results of an MOAuth's login and logout.
 */
public interface AuthListener {
    void authLoginSuccess(MOAuth auth);

    void authLoginFailure(MOAuth auth, PTError error);

    void authLoginCancelled(MOAuth auth);

    void authLogoutSuccess(MOAuth auth);

    void authLogoutFailure(MOAuth auth, PTError error);
}
