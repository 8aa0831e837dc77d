package com.ralnelia.lohsy.sdk.facebook;

import com.facebook.FacebookException;

import java.util.List;

/**
 * Hears how a share or an invite ended.
 */
public interface ShareListener {
    void onShareSuccess();

    void onShareError();

    void onShareCancel();

    void onInviteSuccess(List<String> args);

    void onInviteError(FacebookException error);

    void onInviteCancel();
}
