package com.ralnelia.lohsy.ljsomsh.webpay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnelia.lohsy.sdk.PTConstants;

/**
 * Adapter over the channel names the dialog shows; clicks go to the Listener.
 */
public final class PayChannelAdapter extends BaseAdapter implements View.OnClickListener, PTConstants {

    private Dialog dialog;
    private Context context = null;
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

        public void m();
    }

    public PayChannelAdapter(Context context, String[] channels, Listener listener, Dialog dialog) {
        this.context = context;
        this.channels = channels;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final native View getView(int position, View convert, ViewGroup parent);

    @Override
    public final int getCount() {
        // A null channel array shows as an empty list rather than throwing.
        if (null == channels) {
            return 0;
        }
        return channels.length;
    }

    @Override
    public final Object getItem(int position) {
        // No null check is needed, because positions only come below getCount(), which is 0 for a
        // null array.
        return channels[position];
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are just positions.
        return position;
    }

    @Override
    public final native void onClick(View v);
}
