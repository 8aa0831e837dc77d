/*
 * Hosts the small game as a full-screen web page. onCreate builds a WebView with JavaScript
 * enabled and loads the URL the controller holds under "mosdk_small_game_url". onKeyDown consumes
 * the back key, so the page can't be left that way.
 */
package com.ralnelia.lohsy.ljsomsh.gamecontrol.smallGame;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;

public class SmallGameActivity extends Activity implements PTConstants {

    /**
     * Shows the small game the synced settings name in a full-screen web view.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        WebView view = new WebView(this);
        view.getSettings().setJavaScriptEnabled(true);
        String url = PTController.instance().getValue("mosdk_small_game_url");
        // Without a configured URL the view is still set as the content, but it stays blank.
        if (null != url) {
            view.loadUrl(url);
        }
        // The view is the whole content of the screen; there is no other layout around it.
        setContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow the back key
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Every other key keeps the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

}
