package com.ralnelia.lohsy.ljsomsh.webpay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTGoods;

/**
 * WebViewState keeps the context it was built with, and goods starts out null.
 */
public class WebViewActivity extends Activity implements PTConstants {

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    public final class WebViewState {
        private Context context = null;
        private PTGoods goods = null;

        public WebViewState(Activity context) {
            this.context = context;
        }
    }
}
