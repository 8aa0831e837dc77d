/*
 * Shows a dialog for one activity whose title, description, button texts, image and link all come
 * from the synced settings, read through PTController.getValue. The constructor keeps the host
 * activity and the users from the args map. onCreate fills the layout and gives every click to one
 * ModeClickListener, which reads and flips desIsAppeared and calls back into openWebWithUrl and
 * close. The content image loads asynchronously and is set only after its download reports a file.
 * Closing, by the close button or the back key, re-enables the floating window before dismissing.
 */
package com.ralnelia.lohsy.ljsomsh.activitymodes;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelia.lohsy.sdk.MOWebLoaderActivity;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTGameUser;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.ResourceManager;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.io.File;
import java.util.HashMap;

public class ActivityMode1 extends BaseDialog implements PTConstants
{

    // region Name Constants

    public static final String TAG = "SnsView";

    /**
     * Keys into the constructor's args map. Only the user and game-user entries are read in this
     * class, and a missing entry leaves its field null.
     */
    public static final String ARG_AUSER      = "arg.sns.user";
    public static final String ARG_AGAMEUSER  = "arg.sns.gameuser";
    public static final String ARG_ASHARE     = "arg.sns.share";

    //광고
    public static final String AD_NAME     = "fbshare";

    // endregion


    // region Variable Definition

    /**
     * 유저 정보.
     */
    PTUser           mUser;
    PTGameUser       mGameUser;

    /**
     * Activity
     */
    private PTActivity mActivity;
    private Context    mContext;

    /**
     * Each field holds the name of a settings value looked up through PTController.getValue. The
     * text or URL used is the value stored under that name, not this string.
     */
    private String mosdk_fw_ca_title = "mosdk_fw_ca_title";
    private String mosdk_fw_ca_content_image_url = "mosdk_fw_ca_content_image_url";
    private String mosdk_fw_ca_rewardBtn_title = "mosdk_fw_ca_rewardBtn_title";
    private String mosdk_fw_ca_activity_description_btn_title = "mosdk_fw_ca_activity_description_btn_title";
    private String mosdk_fw_ca_activity_description = "mosdk_fw_ca_activity_description";
    private String mosdk_fw_ca_activity_url = "mosdk_fw_ca_activity_url";
    private String mosdk_fw_ca_activity_id = "mosdk_fw_ca_activity_id";
    private String mosdk_fw_ca_activity_success_tip = "mosdk_fw_ca_activity_success_tip";
    private String mosdk_fw_ca_activity_fail_tip = "mosdk_fw_ca_activity_fail_tip";

    // endregion

    String[]	tableTypes          = null;

    /**
     * Whether the description is shown. It starts false, so the first "des" click in
     * ModeClickListener sets it true and makes the description visible.
     */
    boolean desIsAppeared = false;
    // -------------------------------------------
    // region Create

    public ActivityMode1(final PTActivity activity, final HashMap<String, Object> args) {
        // The theme, like every layout and view id in this class, is resolved by resource name
        // through SdkUtil.
        super(activity, SdkUtil.getStyleId(activity, "CustomDialog"));// 커스텀 다이얼로그 생성
        this.mActivity      = activity;
        // This is the dialog's own context, which the resource-name lookups below use.
        this.mContext       = super.getContext();
        this.mUser          = (PTUser) args.get(ARG_AUSER);
        this.mGameUser      = (PTGameUser) args.get(ARG_AGAMEUSER);

    }

    // endregion

    @Override
    public void onStop(){
        super.onStop();

    }

    /**
     * Shows the synced settings' title, image, description and reward button; ModeClickListener
     * answers the clicks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtil.getLayoutId(mContext, "mosdk_activity_mode1"));
        final PTController controller = PTController.instance();
        // One listener serves all three buttons and tells them apart by view tag, not by id.
        final ModeClickListener click = new ModeClickListener(this, controller);

        ((TextView) findViewById(SdkUtil.getViewId(mContext, "mosdk_mode1_title"))).setText(getTitle(mosdk_fw_ca_title));
        ((TextView) findViewById(SdkUtil.getViewId(mContext, "mosdk_mode1_des"))).setText(controller.getValue(mosdk_fw_ca_activity_description));
        Button button = findViewById(SdkUtil.getViewId(mContext, "mosdk_mode1_des_btn"));
        button.setText(controller.getValue(mosdk_fw_ca_activity_description_btn_title));
        button.setOnClickListener(click);
        button = findViewById(SdkUtil.getViewId(mContext, "mosdk_mode1_reward"));
        button.setText(controller.getValue(mosdk_fw_ca_rewardBtn_title));
        button.setOnClickListener(click);
        findViewById(SdkUtil.getViewId(mContext, "mosdk_mode1_close")).setOnClickListener(click);

        final ImageView image = findViewById(SdkUtil.getViewId(mContext, "mosdk_mode1_image"));
        final String url = controller.getValue(mosdk_fw_ca_content_image_url);
        // A null or empty URL skips the download and keeps the image that the layout provides.
        if (url != null && !url.isEmpty()) {
            controller.getTransfer().download(mContext, url, new ResourceManager.DownloadListener() {
                @Override
                public void downloaded(Context context, String filename, File path, String from) {
                    // A null path means the download gave no file, so the layout's image is kept.
                    if (path != null) {
                        image.setImageBitmap(BitmapFactory.decodeFile(path.getPath()));
                    }
                }
            });
        }
    }

    private String getTitle(final String key) {

        final PTController controller = PTController.instance();

        return controller.getValue( this.mosdk_fw_ca_title );
    }

    private int getIndex(final String key) {
        int ret   = 0;
        for (int i = 0; i < this.tableTypes.length; i++) {
            if( this.tableTypes[i].equals( key ) ){
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Opens the link in MOWebLoaderActivity under the "urlforload" extra. The intent is built from
     * the application context and started from the host activity.
     */
    void openWebWithUrl(String url) {
        Intent intent = new Intent(this.mActivity.getApplicationContext(),MOWebLoaderActivity.class);
        Bundle arg = new Bundle();
        arg.putString("urlforload",url);
        intent.putExtras(arg);
        this.mActivity.startActivity( intent );
    }


    // --------------------------------------------
    // region Public Methods

	@Override
	public
	void show()
	{
		super.show();
	}// show

    /**
     * Back goes through close(), so the floating window is re-enabled just as it is with the close
     * button.
     */
    @Override
    public
    void onBackPressed()
    {
        this.close();
    }// onBackPressed

    /**
     * Shared by the close button and the back key: it re-enables the floating window on the host
     * activity first, then dismisses through getActivity().
     */
    public
    void close()
    {
        final PTController controller = PTController.instance();
        controller.enableFloatWondowToShow( this.mActivity );

        this.getActivity().dismiss();

    }// close

    // endregion
}
