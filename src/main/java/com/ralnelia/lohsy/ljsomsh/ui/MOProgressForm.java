/*
 * Takes its ad and listener from the argument map, then on creation fills the screen, blocks
 * cancelling, starts fetching the ad image and starts a one-second tick. The tick advances the
 * progress bar and calls onAdClosed when the ad's duration is reached. The form does not dismiss
 * itself; the listener decides what happens next. onStop stops the tick and cancels the download
 * so neither touches the views afterwards.
 */
package com.ralnelia.lohsy.ljsomsh.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralnelia.lohsy.ljsomsh.ad.AdInfo;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.sdk.ResourceManager;

import java.io.File;
import java.util.HashMap;

/**
 * The start-up's progress screen: shows the start ad ("arg.ad") for its duration in seconds, then
 * tells its listener ("arg.listener") it closed; a click on the ad tells it the ad was clicked.
 */
public class MOProgressForm extends BaseDialog implements ResourceManager.DownloadListener {
    public interface Listener {
        void onAdClicked(MOProgressForm form, AdInfo adInfo);

        void onAdClosed(MOProgressForm form, AdInfo adInfo);
    }

    private final AdInfo ad;
    private final Listener listener;
    private final Handler handler = new Handler();
    private ImageView image;
    private ProgressBar progress;
    /**
     * Whole seconds shown so far; also the progress bar's value.
     */
    private int elapsed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            progress.setProgress(++elapsed);
            // With duration 3, ticks at 1, 2 and 3 seconds set progress 1, 2 and 3, and the third
            // tick calls onAdClosed. A duration of 0 or less closes at the first tick.
            if (elapsed < ad.getDuration()) {
                handler.postDelayed(this, 1000);
            } else {
                listener.onAdClosed(MOProgressForm.this, ad);
            }
        }
    };

    public MOProgressForm(PTActivity host, HashMap<String, Object> args) {
        super(host, R.style.CustomDialog);
        // Plain casts; a missing key leaves the field null.
        this.ad = (AdInfo) args.get("arg.ad");
        this.listener = (Listener) args.get("arg.listener");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosdk_form_progress);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Not cancelable, so the back key cannot skip the ad before its duration ends.
        setCancelable(false);
        image = (ImageView) findViewById(R.id.mosdk_progress_ad);
        progress = (ProgressBar) findViewById(R.id.mosdk_progress_bar);
        progress.setMax(ad.getDuration());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(MOProgressForm.this, ad);
            }
        });
        // The download is keyed by the ad's key, and this form is told when the file arrives.
        PTController.instance().getTransfer().download(getContext(), ad.getKey(), this);
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(tick);
        PTController.instance().getTransfer().cancelDownload(ad.getKey());
        super.onStop();
    }

    @Override
    public void downloaded(Context context, String filename, File path, String url) {
        // A null path or a file that does not decode leaves the image empty, and the countdown
        // goes on.
        Bitmap bitmap = (path == null) ? null : BitmapFactory.decodeFile(path.getAbsolutePath());
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
    }
}
