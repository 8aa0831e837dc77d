package com.caltanix.sdk.ui;

import android.view.View;

/**
 * Close button of the payment list: only closes it.
 */
final class PaymentCloseClickListener implements View.OnClickListener {
    final PaymentListForm form;

    PaymentCloseClickListener(PaymentListForm f) {
        form = f;
    }

    @Override
    public final void onClick(View view) {
        form.onClose();
    }
}
