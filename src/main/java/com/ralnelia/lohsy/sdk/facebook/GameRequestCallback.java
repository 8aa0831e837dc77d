/*
 * Forwards each outcome of the invite dialog to the listener held by the given Share: the
 * recipient ids on success, the exception on error, and a bare call on cancel.
 */
package com.ralnelia.lohsy.sdk.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

/**
 * The game-request (invite) dialog's result, passed to the Share's listener with the invited ids.
 */
final class GameRequestCallback implements FacebookCallback<GameRequestDialog.Result> {
    final Share share;

    GameRequestCallback(Share ref) {
        this.share = ref;
    }

    @Override
    public final void onSuccess(GameRequestDialog.Result result) {
        // The listener is read from the Share when the result arrives, not when this callback is
        // built.
        share.listener.onInviteSuccess(result.getRequestRecipients());
    }

    @Override
    public final void onCancel() {
        share.listener.onInviteCancel();
    }

    @Override
    public final void onError(FacebookException error) {
        share.listener.onInviteError(error);
    }
}
