package com.ralnelia.lohsy.ljsomsh.gamecontrol.smallGame;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralnelia.lohsy.sdk.PTConstants;

public class SmallGameActivity extends Activity implements PTConstants {

    @Override
    protected native void onCreate(Bundle savedState);

    /**
     * Back presses are consumed here, so Activity's default handling, which would finish the
     * activity, never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow the back key
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
