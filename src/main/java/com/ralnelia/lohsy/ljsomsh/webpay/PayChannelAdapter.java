/*
 * Backs the pay-channel chooser dialog. Each row is a padded TextView titled from a string
 * resource. A click closes the dialog and calls the Listener method that matches the channel name;
 * the adapter itself keeps no selection.
 */
package com.ralnelia.lohsy.ljsomsh.webpay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.SdkUtil;

public final class PayChannelAdapter extends BaseAdapter implements View.OnClickListener, PTConstants {

    private Dialog dialog;
    private Context context = null;
    /**
     * May be null, in which case getCount gives 0 and no rows are built.
     */
    private String[] channels = null;
    private Listener listener = null;

    public interface Listener {
        public void onAlipay();

        public void onPurchase();

        public void onMol();

        public void onPaypal();

        public void onMycard();

        public void onUnknown();

        public void onPaymentWall();

        public void onOthers();

        public void openFullPayPage();
    }

    public PayChannelAdapter(Context context, String[] channels, Listener listener, Dialog dialog) {
        this.context = context;
        this.channels = channels;
        this.listener = listener;
        this.dialog = dialog;
    }

    /**
     * A row with the channel's title (string mosdk_webpay_<name>, else the name); clicks come to
     * this adapter.
     */
    @Override
    public final View getView(int position, View convert, ViewGroup parent) {
        // A recycled TextView is reused; otherwise a new one is made. Text, padding, tag and
        // listener are set again each time, so nothing from an earlier row survives.
        TextView view = convert instanceof TextView ? (TextView) convert : new TextView(context);
        String title = SdkUtil.getStringResource(context, "mosdk_webpay_" + channels[position]);
        view.setText(title.isEmpty() ? channels[position] : title);
        int pad = SdkUtil.dpToPx(context, 12);
        view.setPadding(pad, pad, pad, pad);
        // The position is boxed as an Integer tag, and onClick casts it back to index channels.
        view.setTag(position);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public final int getCount() {
        if (null == channels) {
            return 0;
        }
        return channels.length;
    }

    @Override
    public final Object getItem(int position) {
        return channels[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Closes the dialog and tells the listener which channel was chosen.
     */
    @Override
    public final void onClick(View v) {
        // The dialog closes before the listener runs, whatever that listener opens next.
        dialog.dismiss();
        String name = channels[(Integer) v.getTag()];
        // The name "gp" maps to onPurchase, and any name not listed goes to onUnknown. No name
        // leads to openFullPayPage.
        if ("alipay".equals(name)) {
            listener.onAlipay();
        } else if ("gp".equals(name)) {
            listener.onPurchase();
        } else if ("mol".equals(name)) {
            listener.onMol();
        } else if ("paypal".equals(name)) {
            listener.onPaypal();
        } else if ("mycard".equals(name)) {
            listener.onMycard();
        } else if ("paymentwall".equals(name)) {
            listener.onPaymentWall();
        } else if ("others".equals(name)) {
            listener.onOthers();
        } else {
            listener.onUnknown();
        }
    }
}
