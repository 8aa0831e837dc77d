/*
 * Full-screen WebView activity for the whole pay page, started for a result by the webpay Plugin
 * with url and return extras. Its result hands the reached return URL back for the plugin to
 * check.
 */
package com.ralnelia.lohsy.ljsomsh.webpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTGoods;

public class WebViewActivity extends Activity implements PTConstants {

    /**
     * Shows the page at the "url" extra; reaching the "return" URL finishes with RESULT_OK and that
     * URL, and leaving otherwise gives RESULT_CANCELED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String returnUrl = getIntent().getStringExtra("return");
        WebView view = new WebView(this);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String next) {
                // With no return extra, every URL loads in the page and the activity ends only by
                // back, which leaves the default RESULT_CANCELED.
                if (null == returnUrl || !next.startsWith(returnUrl)) {
                    return false;
                }
                // The plugin checks this url against its own return URL again before completing
                // the order.
                setResult(RESULT_OK, new Intent().putExtra("url", next));
                finish();
                return true;
            }
        });
        setContentView(view);
        view.loadUrl(getIntent().getStringExtra("url"));
    }

    public final class WebViewState {
        private Context context = null;
        private PTGoods goods = null;

        public WebViewState(Activity context) {
            this.context = context;
        }
    }
}
