/*
 * Receives the Facebook SDK's share outcome for a Share: cancel and error clear the Share's
 * pending action where they apply and tell its listener, while success is left to
 * Share.handleSuccess.
 */
package com.ralnelia.lohsy.sdk.facebook;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * Fb callback
 **/
final class ShareCallback implements FacebookCallback {
    final Share share;

    ShareCallback(Share ref) {
        this.share = ref;
    }

    @Override
    public final void onCancel() {
        if (share.pendingAction != Share.PendingAction.NONE) {
            share.pendingAction = Share.PendingAction.NONE;
        }

        share.listener.onShareCancel();
    }

    @Override
    public final void onError(FacebookException ex) {
        // Only an authorization failure drops the pending action; other errors keep it.
        if (share.pendingAction != Share.PendingAction.NONE
                && ex instanceof FacebookAuthorizationException) {
            share.pendingAction = Share.PendingAction.NONE;
        }

        share.listener.onShareError();
    }

    @Override
    public final void onSuccess(Object result) {
        share.handleSuccess();
    }
}
