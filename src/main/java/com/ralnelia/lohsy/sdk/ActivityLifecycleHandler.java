package com.ralnelia.lohsy.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.ralnelia.lohsy.ljsomsh.ad.AdConfig;
import com.ralnelia.lohsy.ljsomsh.ad.AdInfo;
import com.ralnelia.lohsy.ljsomsh.ui.MOProgressForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>client app 의 main activity 생성을 감지하여 SDK 초기화를 시작하는 클래스</p>
 */
final class ActivityLifecycleHandler implements
        Application.ActivityLifecycleCallbacks, PTConstants,
        PluginComponent,
        ResourceManager.AdInfoListener,
        MOProgressForm.Listener,
        PTActivity.ActivityListener {
    /**
     * the ad info received at start
     */
    private AdInfo pendingAd;

    private Activity activity;

    /**
     * whether the initialization has already started
     */
    private boolean created;

    /**
     * whether the initialization succeeded
     */
    private boolean initSucceeded;

    /**
     * whether the init result may be reported after the ad info
     */
    private boolean initRequested;

    private boolean adLoaded;

    private boolean showingAd;

    private InitStatus initStatus = new InitStatus();

    /**
     * <p> Starts the initialization when the main activity of the app is created.</p>
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        PTController pt = PTController.instance();
        String current = activity.getClass().getName();
        String main = pt.getMainActivityName();
        // Only the activity whose fully qualified class name equals the configured main activity
        // name starts initialization. A null name matches nothing.
        if (current.equals(main)) {
            PTLog.info("OAC: " + current);
            initialize(activity);
        }
    }

    /**
     * dismisses the progress form, opens the ad link and reports the init result.
     */
    @Override
    public final void onAdClicked(MOProgressForm form, AdInfo adInfo) {
        // Clicking closes the form before its time runs out, so the init result is reported here.
        form.getActivity().dismiss();

        openRedirect(adInfo);
        this.notifyInitResult();
    }

    /**
     * dismisses the progress form, opens the ad link if it has one and reports the init result.
     */
    @Override
    public final void onAdClosed(MOProgressForm form, AdInfo adInfo) {
        // The form is dismissed first, then the link is opened, then the result is reported, so
        // the callback runs after the progress screen is gone.
        form.getActivity().dismiss();
        if (adInfo.hasRedirect()) {
            openRedirect(adInfo);
        }
        this.notifyInitResult();
    }

    /**
     * <p>Runs the initialization once for the given activity.</p>
     */
    public final void initialize(Activity activity) {
        PTController pt = PTController.instance();
        pt.getTransfer();
        // created is never reset here, so a recreated main activity does not start a second sync.
        if (this.created) {
            PTLog.info("OAC: is created");
        } else {
            this.created = true;
            // An existing init listener is kept. The activity is used as the listener only when
            // none is set and it implements PTInitCallBack.
            PTInitCallBack cb = pt.getInitListener();
            if (cb == null) {
                if (activity instanceof PTInitCallBack) {
                    cb = (PTInitCallBack) activity;
                    pt.setInitListener(cb);
                }
            }
            // The status is reset before the sync thread starts, so it begins from a clean state.
            this.initStatus.reset();
            // isAuthorize is set before the sync thread starts. The loading view is shown only
            // when isAuthorize is true.
            pt.isAuthorize = !com.ralnelia.lohsy.ljsomsh.ad.AdConfig.hasJson(activity);
            // Stored before syncing, because openRedirect relies on it.
            this.activity = activity;
            this.syncSettings(activity);
            if (pt.isAuthorize) {
                PTActivity.showLoading(activity, "");
            }
        }
    }

    /**
     * <p>세팅을 서버와 동기화</p>
     */
    private void syncSettings(Activity activity) {
        PTController pt = PTController.instance();
        InitStatus status = initStatus;
        status.setStep(1);
        status.setStatusText("Sync the settings");
        SyncThread worker = new SyncThread(this, activity, pt);
        worker.start();
    }

    /**
     * <p>receives the ad info at start.</p>
     *
     * @param ad the ad info, or null
     */
    @Override
    public final void adInfo(Activity activity, AdInfo ad) {
        // A null ad is treated as no ad and falls through to the report check.
        this.pendingAd = ad;
        this.adLoaded = true;
        this.showingAd = false;
        PTActivity.hideLoading();
        if (ad != null) {
            // An ad with a positive duration shows the progress screen. Its close handler then
            // reports the init result, so this method returns without reporting.
            if (ad.getDuration() > 0) {
                // the progress activity reports the init result when it is closed
                this.showingAd = true;
                PTActivity.start(activity, "case.progress");
                return;
            }
            if (ad.hasRedirect()) {
                openRedirect(ad);
            }
        }
        // The result is reported here only when initRequested is set. Otherwise this method ends
        // without reporting.
        if (!this.initRequested) {
            return;
        }
        this.notifyInitResult();
    }

    /**
     * <p> the application init callback. pt.initSuccess || pt.initFailure</p>
     */
    private void notifyInitResult() {
        PTController pt = PTController.instance();
        InitStatus status = this.initStatus;
        if (this.initSucceeded) {
            pt.initSuccess();
        } else {
            // On failure the status's failure value is passed on.
            pt.initFailure(status.getFailure());
        }
    }

    /**
     * opens the redirect url of the ad in the current activity
     */
    private void openRedirect(AdInfo ad) {
        Activity current = this.activity;
        // activity is null until initialize has run, and then no link is opened.
        if (current == null) {
            PTLog.info("redirect - invalid activity.");
            return;
        }
        String url = ad.getRedirectUrl();
        // Null or empty URLs are skipped.
        if (url != null && !url.isEmpty()) {
            SdkUtil.openUrl(current, url);
        }
    }

    @Override
    public final void onActivityDestroy() {
    }

    @Override
    public final boolean onBackPressed(PTActivity parent) {
        return false;
    }

    /**
     * builds the progress screen showing the start ad for "case.progress".
     */
    @Override
    public final boolean handleCase(PTActivity activity) {
        if (!"case.progress".equals(activity.getCase())) {
            return false;
        }
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("arg.ad", this.pendingAd);
        args.put("arg.listener", this);
        activity.state(MOProgressForm.class, args);
        return true;
    }

    @Override
    public final boolean onActivityResult(PTActivity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    /**
     * "slot.alc.sync": the synced settings become the controller's values, an update tip is shown
     * when their version is newer than the app's, and the start ad is asked for; without settings
     * the init failure is reported.
     */
    @Override
    public final void slotHandled(String slot, Map<String, Object> params) {
        if (!"slot.alc.sync".equals(slot)) {
            return;
        }
        final AdConfig config = (AdConfig) params.get("arg.return");
        final Activity activity = (Activity) params.get("arg.activity");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PTController pt = PTController.instance();
                initStatus.setStep(2);
                initRequested = true;
                if (config == null) {
                    initSucceeded = false;
                    initStatus.setStatusText("Sync failed");
                    initStatus.setFailure(new PTError(-1, "the settings could not be synced"));
                    PTActivity.hideLoading();
                    notifyInitResult();
                    return;
                }
                initSucceeded = true;
                pt.setConfig(config);
                PackageInfo info = SdkUtil.getPackageInfo(activity);
                if (info != null && config.getVersion() > info.versionCode) {
                    new UpdateTipDialog(activity).show();
                }
                initStatus.setStatusText("Load the start ad");
                pt.getTransfer().loadAd(activity, "start", ActivityLifecycleHandler.this);
            }
        });
    }
}
