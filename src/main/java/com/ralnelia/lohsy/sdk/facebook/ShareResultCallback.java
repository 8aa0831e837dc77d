/*
 * Turns the share dialog's three outcomes into the matching success, cancel or error call on the
 * Share's listener, and drops the result and the exception.
 */
package com.ralnelia.lohsy.sdk.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * The share dialog's result, passed to the Share's listener.
 */
final class ShareResultCallback implements FacebookCallback<Sharer.Result> {
    final Share share;

    ShareResultCallback(Share ref) {
        this.share = ref;
    }

    @Override
    public final void onSuccess(Sharer.Result result) {
        // The listener is read from the Share when the result arrives.
        share.listener.onShareSuccess();
    }

    @Override
    public final void onCancel() {
        share.listener.onShareCancel();
    }

    @Override
    public final void onError(FacebookException error) {
        share.listener.onShareError();
    }
}
