/*
 * Payment-channel picker dialog. The constructor reads the context, goods and parameters passed in
 * args, then adds one ImageButton to the channel layout for each entry in the controller's
 * billings map, in the map's iteration order. Each button gets a PaymentItemClickListener for its
 * channel type. Close and back both dismiss the host.
 */
package com.caltanix.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralnelia.lohsy.sdk.MOBillingType;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTGoods;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PayChannel;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

public class PaymentListForm extends BaseDialog implements PTConstants {

    PTGoods[] mProducts;
    HashMap<String, String> mParams;
    Activity mContext;

    public PaymentListForm(PTActivity host, HashMap<String, Object> args) {
        super(host);
        
        Context context = getContext();
        
        setContentView(R.layout.mosdk_form_paymentlist);

        // Callers must put an Activity, a PTGoods array and a String map under these keys. A wrong
        // type throws ClassCastException, and a missing goods or params entry makes the log line
        // below throw NullPointerException.
        mContext = (Activity) args.get("arg.context");
        mProducts = (PTGoods[]) args.get("arg.product");
        mParams = (HashMap<String, String>) args.get("arg.params");

        PTLog.info("mProducts==================================", mProducts.toString(), mParams.toString());
        PTController pc = PTController.instance();

        HashMap<MOBillingType, PayChannel> billings = pc.getBillings();

        // buttons

        ImageButton btn;

        btn = (ImageButton) this.findViewById(R.id.mosdk_id_close);
        btn.setOnClickListener(new PaymentCloseClickListener(this));

        // all payments

        String packageName = context.getPackageName();
        PTLog.info("PaymentListForm.<init>: package - " + packageName);

        RelativeLayout paymentChannelLayout = (RelativeLayout) this.findViewById(R.id.mosdk_id_payment_channel);

        // i becomes each button's tag, and tag plus one its view id, which is what lets each
        // button be placed below the one before.
        int i = 0;

        for (Map.Entry<MOBillingType, PayChannel> entry : billings.entrySet()) {
            MOBillingType key = entry.getKey();
            PTLog.info("key==================================" + key + ":" + key.getChannelId());

            ImageButton paymentChannel = createChannelButton(host, key, i);

            paymentChannelLayout.addView(paymentChannel);

            ++i;
        }
    }

    /**
     * One button per channel, stacked by tag under the one before; a channel whose setup has not
     * finished cannot be chosen.
     */
    private ImageButton createChannelButton(PTActivity host, MOBillingType type, int tag) {
        Context context = getContext();
        ImageButton btn = new ImageButton(context);
        // Ids start at 1 so the button with tag t can be found by id t from the next one. For
        // example, tag 2 gets id 3 and sits BELOW id 2, which is tag 1's button.
        btn.setId(tag + 1);
        btn.setTag(tag);
        btn.setContentDescription(type.getChannelId());
        btn.setImageResource(SdkUtil.getDrawableId(context, "mosdk_payment_" + type.getChannelId()));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, SdkUtil.dpToPx(context, 48));
        // The first button (tag 0) gets no rule and so sits at the layout's top.
        if (tag > 0) {
            lp.addRule(RelativeLayout.BELOW, tag);
        }
        btn.setLayoutParams(lp);
        // A button starts disabled until its channel reports setup done; the state is read once
        // here and not refreshed later.
        btn.setEnabled(PTController.instance().getBillings().get(type).isSetupDone());
        btn.setOnClickListener(new PaymentItemClickListener(this, type, host));
        return btn;
    }

    @Override
    public void onStop() {

        super.onStop();

        PTLog.info("PaymentListForm.onStop");
    }

    /**
     * Back does the same as the close button and dismisses the host.
     */
    @Override
    public void onBackPressed() {

        this.onClose();
    }

    // ================================================================
    // button handlers
    // ================================================================

    final void onClose() {

        PTActivity host = this.getActivity();
        host.dismiss();
    }
}
