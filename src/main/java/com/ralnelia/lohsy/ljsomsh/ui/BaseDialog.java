package com.ralnelia.lohsy.ljsomsh.ui;

import android.app.Dialog;

/**
 * A form shown by PTActivity, which it keeps as its host.
 */
public class BaseDialog extends Dialog {
    private final PTActivity host;

    public BaseDialog(PTActivity host) {
        super(host);
        this.host = host;
    }

    public BaseDialog(PTActivity host, int theme) {
        super(host, theme);
        this.host = host;
    }

    public PTActivity getActivity() {
        return host;
    }
}
