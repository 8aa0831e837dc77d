package com.ralnelia.lohsy.ljsomsh.ui;

import android.app.Dialog;
import android.view.Window;

/**
 * A form shown by PTActivity, which it keeps as its host; it has no window title.
 */
public class BaseDialog extends Dialog {
    private final PTActivity host;

    public BaseDialog(PTActivity host) {
        super(host);
        this.host = host;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(PTActivity host, int theme) {
        super(host, theme);
        this.host = host;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public PTActivity getActivity() {
        return host;
    }
}
