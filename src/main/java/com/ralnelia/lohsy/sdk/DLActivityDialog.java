/*
 * Builds a promo dialog for an in-game activity and can open its link in an in-app web page. Its
 * content comes either from PTController values picked by an activity type in a data map, or
 * straight from constructor arguments. onCreate fills the views, sends button and cancel events to
 * one DialogClickListener, and loads the image through the controller's transfer download.
 * openWebWithUrl is package-visible and launches MOWebLoaderActivity with a URL.
 */
package com.ralnelia.lohsy.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelia.lohsy.sdk.facebook.Share;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.io.File;
import java.util.HashMap;

public class DLActivityDialog extends BaseDialog{
	public static final String ARG_AUSER = "arg.sns.user";
	public static final String ARG_ASHARE = "arg.sns.share";
	public static final String ARG_AGAMEUSER = "arg.sns.gameuser";
	/**
	 * Its value picks which set of controller values fills the dialog and should equal one of the
	 * two type constants below.
	 */
	public static final String ARG_Activity_type="arg.sns.ARG_Activity_type";

	public static final String Activity_type_model2="Activity_type_model2";
	public static final String Activity_type_model3="Activity_type_model3";

	/**
	 * Set only in the constructors; left null when the map's type matches neither constant.
	 */
	private String title,contentimageUrl,goBTN_title,ok_link;
	private String serverID,gameRole,activityId;

	private PTUser mUser;
	private PTGameUser mGameUser;
	private Share mShare;
	private  PTActivity activity;

	/**
	 * Reads share, user and game user from the map by the ARG_ keys; each cast throws
	 * ClassCastException if the stored object has another type.
	 */
	public DLActivityDialog(PTActivity activity, HashMap<String, Object> data){
		super(activity, R.style.mosdk_style_update_tipDialog);
	this.activity=activity;
		this.mShare = (Share) data.get(ARG_ASHARE);
		this.mUser = (PTUser) data.get(ARG_AUSER);
		this.mGameUser = (PTGameUser) data.get(ARG_AGAMEUSER);

		String type_place=(String) data.get(ARG_Activity_type);
		PTController kernel = PTController.instance();
		// For example, Activity_type_model3 reads the five mosdk_model_model3_ keys; any other
		// string leaves title, image, button word, link and activity id null.
		switch (type_place){
			case Activity_type_model2:
				title = kernel.getValue("mosdk_model_model2_title");
				contentimageUrl = kernel.getValue("mosdk_model_model2_image");
				goBTN_title = kernel.getValue("mosdk_model_model2_buttonword");
				ok_link = kernel.getValue("mosdk_model_model2_link");
				activityId = kernel.getValue("mosdk_model_model2_activityId");
				break;
			case Activity_type_model3:
				title = kernel.getValue("mosdk_model_model3_title");
				contentimageUrl = kernel.getValue("mosdk_model_model3_image");
				goBTN_title = kernel.getValue("mosdk_model_model3_buttonword");
				ok_link = kernel.getValue("mosdk_model_model3_link");
				activityId = kernel.getValue("mosdk_model_model3_activityId");
				break;


		}

		// Server and role come from the game user whatever the type, so the map must hold
		// ARG_AGAMEUSER.
		serverID=mGameUser.getServerId();
		gameRole=mGameUser.getRoleId();
	}

	/**
	 * Skips the map and controller lookup; mShare, mUser and mGameUser stay null with this
	 * constructor.
	 */
	public DLActivityDialog(@NonNull PTActivity activity, String title, String contentimageUrl, String goBTN_title, String ok_link, String gameRole, String serverID, String activityId) {
		super(activity, R.style.mosdk_style_update_tipDialog);
		this.activity=activity;
		this.title = title;
		this.contentimageUrl = contentimageUrl;
		this.goBTN_title = goBTN_title;
		this.ok_link = ok_link;
		this.gameRole = gameRole;
		this.serverID = serverID;
		this.activityId = activityId;
	}

	/**
	 * Shows the title, image and button; the button carries the link for DialogClickListener.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mosdk_dialog_activity);
		DialogClickListener click = new DialogClickListener(this, PTController.instance());
		((TextView) findViewById(R.id.mosdk_dl_title)).setText(title);
		Button go = findViewById(R.id.mosdk_dl_go);
		go.setText(goBTN_title);
		go.setTag(ok_link);
		go.setOnClickListener(click);
		findViewById(R.id.mosdk_dl_close).setOnClickListener(click);
		setOnCancelListener(d -> click.onClick(findViewById(R.id.mosdk_dl_close))); // back closes as close does
		final ImageView image = findViewById(R.id.mosdk_dl_image);
		// No download is started for a null or empty URL, so the image view keeps what the layout
		// gives it.
		if (contentimageUrl != null && !contentimageUrl.isEmpty()) {
			PTController.instance().getTransfer().download(activity, contentimageUrl, new ResourceManager.DownloadListener() {
				@Override
				public void downloaded(Context context, String filename, File path, String url) {
					// Only a non-null path is decoded; otherwise the image is left as is.
					if (path != null) {
						image.setImageBitmap(BitmapFactory.decodeFile(path.getPath()));
					}
				}
			});
		}
	}


	void openWebWithUrl(String url){
		// The intent targets the web activity but is started from the dialog's activity, so it
		// joins that activity's task.
		Intent intent = new Intent(activity.getApplicationContext(),
				MOWebLoaderActivity.class);
		Bundle bundle=new Bundle();
		// The URL travels in the intent extras under the urlforload key.
		bundle.putString("urlforload",url);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

}
