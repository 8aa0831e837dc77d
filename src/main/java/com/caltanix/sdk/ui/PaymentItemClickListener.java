package com.caltanix.sdk.ui;

import android.view.View;

import com.ralnelia.lohsy.sdk.MOBillingType;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PayChannel;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

/**
 * One listener per billing-channel button. It carries the channel type and host activity into the
 * onClick.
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

    /**
     * The chosen channel becomes the controller's billing and the list closes; the host stays for
     * the channel's own pages and results.
     */
    @Override
    public final void onClick(View view) {
        PTController controller = PTController.instance();
        PayChannel channel = controller.getBillings().get(type);
        controller.setBilling(channel);
        activity.hideForm();
        Plugin.getInstance().startBuyProduct(channel);
    }
}
