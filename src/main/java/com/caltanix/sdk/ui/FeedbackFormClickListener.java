package com.caltanix.sdk.ui;

import android.content.Context;
import android.view.View;

/**
 * Holds the form and context used by the native onClick. Both are set once in the constructor.
 */
final class FeedbackFormClickListener implements View.OnClickListener {

    final FeedbackForm form;
    final Context context;

    FeedbackFormClickListener(FeedbackForm f, Context c) {
        form = f;
        context = c;
    }

    @Override
    public final native void onClick(final View view);
}
