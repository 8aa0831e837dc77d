package com.caltanix.sdk.ui;

import android.view.View;

import com.ralnelia.lohsy.sdk.MOBillingType;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

/**
 * One listener per billing-channel button. It carries the channel type and host activity into the
 * native onClick.
 */
final class PaymentItemClickListener implements View.OnClickListener {

    final PaymentListForm form;
    final MOBillingType type;
    final PTActivity activity;

    PaymentItemClickListener(PaymentListForm f, MOBillingType p, PTActivity a) {
        form = f;
        type = p;
        activity = a;
    }

    @Override
    public final native void onClick(View view);
}
