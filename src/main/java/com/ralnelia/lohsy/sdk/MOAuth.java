package com.ralnelia.lohsy.sdk;

import java.util.Map;

/**
 * A third-party sign-in (Facebook, Google) that the login forms offer.
 */
public interface MOAuth {
    enum SIZE { SMALL, MIDDLE, LARGE }

    String getId();

    String getName();

    String getTitleKey();

    String getIconName(SIZE size);

    boolean isInitialized();

    boolean initialize(Map<String, Object> params);

    void login(Map<String, Object> params);

    void setListener(AuthListener listener);

    String getAccountId();

    String getAccessToken();
}
