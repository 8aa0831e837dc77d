/*
 * A dialog with no title that the user cannot cancel, holding a WebView for one pay page of the
 * chosen type. Each navigation is passed to Plugin.onPageUrl, and the dialog closes once the
 * plugin claims the URL.
 */
package com.ralnelia.lohsy.ljsomsh.webpay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebPayDialog extends Dialog {
    private Plugin plugin;
    private Activity activity;
    private String url;

    /**
     * Shows the pay page; when it reaches the order's return URL the plugin completes the order and
     * the dialog closes.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView view = new WebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String next) {
                // Returning false lets the WebView load any other URL itself, so the payment can
                // move through its own pages.
                if (!plugin.onPageUrl(next)) {
                    return false;
                }
                dismiss();
                return true;
            }
        });
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The window spans the width, and its height wraps the page.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.loadUrl(url);
    }

    public WebPayDialog(Activity context, Plugin plugin, String url) {
        super(context);
        // The title feature must be requested before content is set, so it is done here, ahead of
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back does not close the dialog; only reaching the return URL does.
        this.setCancelable(false);
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        activity = context;
        this.plugin = plugin;
        this.url = url;
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }
}
