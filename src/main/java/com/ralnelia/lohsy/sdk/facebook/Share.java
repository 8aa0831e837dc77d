package com.ralnelia.lohsy.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.ralnelia.lohsy.sdk.PTGameUser;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTShare;
import com.ralnelia.lohsy.sdk.PTShareCallBack;
import com.ralnelia.lohsy.sdk.DLActivityDialog;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.ljsomsh.activitymodes.ActivityMode1;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Facebook share and invite helper. It also registers with PTActivity to open the SNS and
 * activity-mode views and to receive activity results.
 */
final
public class Share implements PTShare, PTActivity.ActivityListener
{
	enum PendingAction {
		NONE,
		POST_PHOTO,
		POST_STATUS_UPDATE,
		INVITE
	}// PendingAction

	/**
	 * Shared Data
	 */
	private Context context;

	private Activity activity;


	private boolean ready;

	private boolean busy;
	/**
	 * 프로퍼티.
	 */
	private Bundle params;

	/**
	 * Starts as NONE.
	 */
	PendingAction   pendingAction   = PendingAction.NONE;

	private boolean posting         = false;

	private ShareDialog shareDialog;

	private GameRequestDialog gameRequestDialog;

	/**
	 * Listeners
	 */
	private CallbackManager callbackManager;
	private SnsViewForm     snsView;
	ShareListener       listener;
	PTShareCallBack callback;

	private PTUser          user;
	private PTGameUser      gameUser;

	// region Share Dialog Result Callback

	private
	FacebookCallback<Sharer.Result>
	sharerCallback = new ShareResultCallback(this);

	// endregion

	// region Game Request Dialog Result Callback

	FacebookCallback<GameRequestDialog.Result>
	gameRequestCallback = new GameRequestCallback(this);

	// endregion

	{
		// params is never null before share or invite replaces it.
		this.params = new Bundle();
	}


	// region Initialize

	@Override
	public final
	boolean init(final Map<String,Object> args) {
		// Requires an "arg.context" entry that is a Context. Otherwise it returns false and keeps
		// the previous context.
		if (null == args) {
			return false;
		}

		Object	context;
		{
			context	= args.get("arg.context");
			if (null == context || !(context instanceof Context)) {
				PTLog.error("facebook Share: Invalid context");
				return false;
			}

			this.context	= (Context) context;
		}

		return true;
	}// init


	public final
	void setListener(final ShareListener listener) {
		this.listener	= listener;
	}

	// endregion


	// region Public Methods

	@Override
	public final
	void share(final Activity activity, final Bundle params) {
		this.activity	= activity;
		this.setUpDialogs(activity);

		// params and its "action" value must be non-null. The match is case-insensitive: "update"
		// runs shareLink(), "photo" runs postPhoto(activity), and any other value does nothing. action is read
		// before this.params is replaced.
		final String action = params.getString("action");

		this.params	= params;

		if ( action.equalsIgnoreCase("update")) {
			this.shareLink();
		} else {
			if (action.equalsIgnoreCase("photo")) {
				this.postPhoto(activity);
			}
		}
	}// share

	@Override
	public final
	void invite(final Activity activity, final Bundle params) {
		this.setUpDialogs(activity);
		this.params	= params;

		// A missing title or message is null and is passed to the builder as is.
		final String title	= params.getString("invite_title");
		final String message= params.getString("invite_msg");
		PTLog.info("invite  - JSONException.==================start");
		PTLog.info("invite  - JSONException.===========================" + message);

		GameRequestContent gameRequestContent = new GameRequestContent.Builder()
				.setTitle(title)
				.setMessage(message)
				.build();

		// gameRequestDialog must exist by this point, or this throws NullPointerException.
		this.gameRequestDialog.show( gameRequestContent);
	}// invite


	/**
	 * Builds the form for the SNS and activity cases, with the users the show method stored.
	 */
	@Override
	public final
	boolean handleCase(final PTActivity activity) {
		final String name = activity.getCase();
		final HashMap<String, Object> args = new HashMap<String, Object>();
		args.put(SnsViewForm.ARG_ASHARE, this);
		args.put(SnsViewForm.ARG_AUSER, this.user);
		args.put(SnsViewForm.ARG_AGAMEUSER, this.gameUser);
		if ("case.facebook.snsview".equals(name)) {
			activity.state(SnsViewForm.class, args);
			this.snsView = (SnsViewForm) activity.getForm();
		} else if ("CASE_ACTIVITY_MODE1".equals(name)) {
			activity.state(ActivityMode1.class, args);
		} else if ("case.activity.model2".equals(name)) {
			args.put(DLActivityDialog.ARG_Activity_type, DLActivityDialog.Activity_type_model2);
			activity.state(DLActivityDialog.class, args);
		} else if ("case.activity.model3".equals(name)) {
			args.put(DLActivityDialog.ARG_Activity_type, DLActivityDialog.Activity_type_model3);
			activity.state(DLActivityDialog.class, args);
		} else {
			return false;
		}
		return true;
	}// handleCase

	@Override
	public final
	void showSnsView
			(
					final Activity activity,
					final PTUser user,
					final PTGameUser gameUser,
					final Bundle
							config
			) {
		// gameUser must be non-null, because the log line dereferences it first.
		PTLog.info("showSnsView  - JSONException.==================" + gameUser.getLocale() + ":" + gameUser.getServerId() + ":" + gameUser.getRoleId());
		// The listener is added before the activity starts so its results and its finish reach
		// this object. onActivityDestroy removes it again.
		PTActivity.addListener( this );
		PTActivity.start( activity, "case.facebook.snsview" );
		this.user      = user;
		this.gameUser  = gameUser;
	}// showSnsView

	@Override
	public final
	void showModel2View
			(
					final Activity activity,
					final PTUser user,
					final PTGameUser gameUser,
					final Bundle
							config
			) {
		PTLog.info("showModel2View  - JSONException.==================" + gameUser.getLocale() + ":" + gameUser.getServerId() + ":" + gameUser.getRoleId());
		PTActivity.addListener( this );
		PTActivity.start( activity, "case.activity.model2" );
		this.user      = user;
		this.gameUser  = gameUser;
	}// showModel2View

	@Override
	public final
	void showModel3View
			(
					final Activity activity,
					final PTUser user,
					final PTGameUser gameUser,
					final Bundle
							config
			) {
		PTLog.info("showModel3View  - JSONException.==================" + gameUser.getLocale() + ":" + gameUser.getServerId() + ":" + gameUser.getRoleId());
		PTActivity.addListener( this );
		PTActivity.start( activity, "case.activity.model3" );
		this.user      = user;
		this.gameUser  = gameUser;
	}// showModel3View

	@Override
	public final
	void showActivityMode1View
			(
					final Activity activity,
					final PTUser user,
					final PTGameUser gameUser,
					final Bundle
							config
			) {
		PTLog.info("showActivityMode1View  - JSONException.==================" + gameUser.getLocale() + ":" + gameUser.getServerId() + ":" + gameUser.getRoleId());
		PTActivity.addListener( this );
		PTActivity.start( activity, "CASE_ACTIVITY_MODE1" );
		this.user      = user;
		this.gameUser  = gameUser;
	}// showActivityMode1View
	
	@Override
	public final
	boolean havRedDot(final Activity activity) {
		// The red dot is shown unless the stored "caltanix_facebook_red" value equals 7.
		final int	ret	= Prefs.getInt(activity, "caltanix_facebook_red");
		PTLog.info("checkRed  - args.==================" + ret);
		return !(ret == 7);

	}// havRedDot

	@Override
	public final
	boolean checkSnsView()
	{
		return this.snsView != null;

	}// checkSnsView

	@Override
	public final
	void closeSnsView()
	{
		// Closing and clearing makes a second call do nothing and turns checkSnsView false.
		if (null != this.snsView)
		{
			this.snsView.close();
			this.snsView	= null;
		}

	}// closeSnsView
	// endregion


	// --------------------------------------------
	// region Helpers

	private static
	boolean hasPublishPermission()
	{
		final AccessToken token = AccessToken.getCurrentAccessToken();

		// True only when there is a current token whose permissions include publish_actions.
		return (
				null != token &&
						token.getPermissions().contains( "publish_actions" )
		);
	}// hasPublishPermission


	/**
	 * Sets up the share and game-request dialogs on the activity, their results and the login
	 * that asks for publish permission coming back through one CallbackManager.
	 */
	private
	void setUpDialogs(final Activity activity)
	{
		this.callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback( this.callbackManager, new ShareCallback(this) );

		this.shareDialog = new ShareDialog( activity );
		this.shareDialog.registerCallback( this.callbackManager, this.sharerCallback );

		this.gameRequestDialog = new GameRequestDialog( activity );
		this.gameRequestDialog.registerCallback( this.callbackManager, this.gameRequestCallback );
	}// setUpDialogs


	/**
	 * Status update: the "link" with its "description" in the share dialog.
	 */
	private
	void shareLink()
	{
		final String link = this.params.getString("link");
		final ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentDescription( this.params.getString("description") )
				.setContentUrl( null == link ? null : Uri.parse(link) )
				.build();
		this.shareDialog.show( content );
	}// shareLink

	/**
	 * Posts the image file under "photo" with its "caption"; without publish permission it asks
	 * for it first and posts once the login succeeds.
	 */
	private
	void postPhoto(final Activity activity)
	{
		if (!hasPublishPermission()) {
			this.pendingAction = PendingAction.POST_PHOTO;
			LoginManager.getInstance().logInWithPublishPermissions( activity, Arrays.asList("publish_actions") );
			return;
		}

		GraphRequest.newUploadPhotoRequest(
				AccessToken.getCurrentAccessToken(), "me/photos",
				BitmapFactory.decodeFile( this.params.getString("photo") ),
				this.params.getString("caption"), null,
				new ShareGraphCallback(this, "photo") ).executeAsync();
	}// postPhoto

	/**
	 * The publish-permission login succeeded: runs the action that waited for it.
	 */
	void handleSuccess()
	{
		final PendingAction action = this.pendingAction;
		this.pendingAction = PendingAction.NONE;

		if (PendingAction.POST_PHOTO == action) {
			this.postPhoto(this.activity);
		}
	}// handleSuccess


	// endregion


	// --------------------------------------------
	// region Callback Event Handlers

	public final
	void release()
	{
		if (null != this.snsView)
		{
			this.snsView.close();
			this.snsView	= null;
		}
	}// release

	@Override
	public final
	boolean onBackPressed(final PTActivity parent) {
		return false;
	}

	@Override
	public final
	void onActivityDestroy() {
		// Pairs with the addListener call in each show method, ending forwarding once the started
		// activity finishes. Its dialogs' CallbackManager goes too, or it would take the next
		// Facebook login's result before the plugin's own.
		PTActivity.removeListener(this);
		this.callbackManager = null;
	}// onActivityDestroy


	@Override
	public final
	boolean onActivityResult(final PTActivity activity, final int requestCode, final int resultCode, final Intent data) {
		return this.handleActivityResult(requestCode, resultCode, data);

	}// onActivityResult


	public final
	boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Without a callbackManager the result is not consumed, and false is returned.
		if( null != this.callbackManager )
		{
			return this.callbackManager.onActivityResult( requestCode, resultCode, data );
		}

		return false;
	}

	// endregion
	
}// Share
