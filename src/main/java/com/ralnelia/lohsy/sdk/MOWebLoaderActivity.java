/*
 * A plain WebViewClient keeps links opening inside this view instead of another app, and
 * JavaScript is enabled before the page loads.
 */
package com.ralnelia.lohsy.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page under the "urlforload" extra in a web view.
 */
public class MOWebLoaderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("urlforload"));
    }
}
