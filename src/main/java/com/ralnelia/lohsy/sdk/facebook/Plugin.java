package com.ralnelia.lohsy.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralnelia.lohsy.sdk.AuthListener;
import com.ralnelia.lohsy.sdk.MOAuth;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTError;
import com.ralnelia.lohsy.sdk.PTGameUser;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTModule;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.SlotHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Facebook login and share module. The most recently constructed instance is kept for getInstance.
 * Login results reach the AuthListener through the FacebookCallback methods.
 */
public
class Plugin
implements PTConstants, PTModule, MOAuth, SlotHandler,
		FacebookCallback
{

	// region Variable Definition

	static private Plugin        instance;

	/**
	 * 앱 정보.
	 */
	private String        appId;
	private String        appKey;

	/**
	 * 플러그인 정보.
	 */
	private boolean       enabled;

	private String userId;
	private String accessToken;
	private String extraData;
	private String locale;
	private String serverId;
	private String roleId;
	private String roleName;
	private String userName;
	private String extraInfo;
	// region Login

	private AuthListener listener;

	private Vector<String> permissions;
	private CallbackManager callbackManager;

	private Share share;

	public
	Plugin()
	{
		super();

		// Each construction replaces the static instance, and getInstance returns null before the
		// first one.
		Plugin.instance = this;

		this.permissions = new Vector<String>();
		// The login permission list starts with public_profile only.
		this.permissions.addElement( "public_profile" );

		this.share = new Share();
	}


	public static
	Plugin getInstance()
	{
		return Plugin.instance;
	}// getInstance


	@Override
	public
	void pluginDestory()
	{
		// Clearing callbackManager makes isInitialized() false again, so initialize must run again before
		// login results are handled.
		if (null != this.callbackManager) {
			this.callbackManager = null;
		}

		{
			final PTController controller = PTController.instance();
			// Removes both registrations this plugin holds with the controller.
			controller.removeAuth( this );
			controller.removeListener( this );
		}

	}// pluginDestory


	@Override
	public
	void pluginOnDestroy( final Context context)
	{
		if (null != this.share) {
			this.share.release();
		}

	}// pluginOnDestroy


	@Override
	public
	boolean pluginActived( final Context context )
	{
		// App events are activated only when enabled, and the return value is false either way.
		if (this.enabled)
		{
			PTLog.info("Facebook: actived");

			AppEventsLogger.activateApp(context);
		}

		return false;
	}// pluginActived;


	@Override
	public
	boolean pluginInactived( final Context context )
	{
		if (this.enabled)
		{
			AppEventsLogger.deactivateApp(context);

			PTLog.info("Facebook: inactived");
		}

		return false;
	}// pluginInactived


	@Override
	public
	boolean pluginActivityResult( final Activity activity, final int requestCode, final int resultCode, final Intent data )
	{
		PTLog.info("Facebook: ===================================pluginActivityResult");

		boolean match   = false;
		// Request codes that are not meant for Facebook.
		if (22136 == requestCode) {
			return false;
		}
		if (38484 == requestCode) {
			return false;
		}
		if (4660 == requestCode) {
			return false;
		}

		// Share handles the result first, then the login callback manager; either one handling it
		// makes the result handled.
		if (null != this.share) {
			match = this.share.handleActivityResult( requestCode, resultCode, data);
		}

		if (null != this.callbackManager) {
			match |= this.callbackManager.onActivityResult( requestCode, resultCode, data);
		}

		return match;

	}// pluginActivityResult


	@Override
	public
	boolean pluginNewIntent( final Activity activity, final Intent newIntent )
	{
		return false;
	}// pluginNewIntent


	@Override
	public final
	boolean initialize(final Map<String, Object> args)
	{
		// A new CallbackManager is created on every call, and calling again replaces the one
		// registered with LoginManager.
		this.callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback( this.callbackManager, this );

		PTLog.info( "FBClient.authInit: inited" );

		return true;
	}// initialize


	/**
	 * Starts the Facebook login with the plugin's read permissions on the "arg.activity".
	 */
	@Override
	public final
	void login(final Map<String, Object> args)
	{
		final Object activity = args.get("arg.activity");
		if (!(activity instanceof Activity)) {
			PTLog.info("FBClient.login: invalid activity");
			return;
		}

		this.setAppId();
		LoginManager.getInstance().logInWithReadPermissions( (Activity) activity, this.permissions );
	}// login


	/**
	 * The Facebook app id comes from the synced settings; the SDK and app events use it once given.
	 */
	private
	void setAppId()
	{
		final String id = PTController.instance().getValue("mosdk_facebook_app_id");
		if (null != id && !id.isEmpty()) {
			this.appId = id;
			this.enabled = true;
			FacebookSdk.setApplicationId( id );
		}
	}// setAppId

	// endregion


	// --------------------------------------------
	// region Callback Events

	@Override
	public void onSuccess(Object _result)
	{
		// FacebookCallback is implemented raw, so this cast throws ClassCastException if anything
		// other than a LoginResult arrives.
		LoginResult result = (LoginResult) _result;
		PTLog.info( "FBClient.onSuccess" );

		// Without a listener set by setListener(), the result is logged and dropped, and the user id and
		// token are not stored.
		if (null == this.listener) {
			PTLog.info("FBClient.onSuccess: invalid listener");

			return;
		}

		final AccessToken   token       = result.getAccessToken();

		this.userId         = token.getUserId();
		this.accessToken    = token.getToken();
		// extraData is reset to "" on every successful login.
		this.extraData      = "";

		this.listener.authLoginSuccess( this );
	}


	@Override
	public void onCancel()
	{
		PTLog.info( "FBClient.onCancel" );

		if (null == this.listener) {
			PTLog.info( "FBClient.onCancel: invalid listener" );

			return;
		}

		this.listener.authLoginCancelled( this );

	}// onCancel


	@Override
	public void onError(FacebookException error)
	{
		// A null error still reports a failure, with an empty message.
		String message  = "";
		if (null != error) {
			message = error.toString();
		}

		PTLog.info( "FBClient.onError: " + message );
		if (null == this.listener) {
			PTLog.info( "FBClient.onError: invalid listener" );

			return;
		}

		// The failure goes to the listener with code 100102 and the exception text.
		this.listener.authLoginFailure( this, new PTError(100102, message) );
	}// onError

	// endregion


	// --------------------------------------------
	// region Interfaces

	/**
	 * Sets up the Facebook SDK and the Share, and registers the plugin as an auth and as an event
	 * listener.
	 */
	@Override
	public
	boolean pluginInit( final Context context )
	{
		this.setAppId();
		FacebookSdk.sdkInitialize( context.getApplicationContext() );

		final HashMap<String, Object> args = new HashMap<String, Object>();
		args.put( "arg.context", context );
		this.share.init( args );

		final PTController controller = PTController.instance();
		controller.addAuth( this );
		controller.addListener( this );

		return true;
	}// pluginInit


	@Override
	public
	String pluginId() {
		return "com.ralnelia.lohsy.ljsomsh.facebook.Plugin";
	}// pluginId


	@Override
	public
	String pluginName() {
		return "Facebook SDK";
	}// pluginName


	@Override
	public
	String pluginVersion() {
		return "4.5.1";
	}// pluginVersion

	@Override
	public
	String pluginInVersion() {
		return "1.0.10005";
	}// pluginInVersion


	@Override
	public final
	boolean isInitialized() {
		// Initialized means initialize has run and pluginDestory has not run since.
		return (null != this.callbackManager);
	}// isInitialized


	@Override
	public final
	String getIconName( final SIZE size )
	{
		// Unlisted sizes yield "" rather than null. A null size throws NullPointerException in the
		// switch.
		switch (size)
		{
			case SMALL:
				return "mosdk_facebook_icon_48";

			case MIDDLE:
				return "mosdk_facebook_icon_96";

			case LARGE:
				return "mosdk_facebook_icon_120";


			default:
				break;
		}

		return "";
	}// getIconName


	@Override
	public final
	String getTitleKey()
	{
		return "mosdk_facebook_str_title";
	}// getTitleKey


	/**
	 * The game's social events: "event.facebook.snsview", "event.activity.model1" to
	 * "event.activity.model3" open their views for "arg.activity" with the "arg.user" and the game
	 * user of "arg.server", "arg.role" and "arg.locale"; "event.facebook.reddot" answers under
	 * "arg.return" whether the SNS view has news.
	 */
	@Override
	public final
	boolean handleSlot( final NamedValueStore event )
	{
		final String name = event.getName();
		if (!name.startsWith("event.facebook.") && !name.startsWith("event.activity.")) {
			return false;
		}

		final Activity activity = (Activity) event.get("arg.activity");
		final PTUser user = (PTUser) event.get("arg.user");
		this.serverId   = (String) event.get("arg.server");
		this.roleId     = (String) event.get("arg.role");
		this.locale     = (String) event.get("arg.locale");
		this.roleName   = (String) event.get("arg.role.name");
		this.extraInfo  = (String) event.get("arg.extra");
		final PTGameUser gameUser = new PTGameUser(this.serverId, this.roleId, this.locale);
		this.setAppId();

		if ("event.facebook.snsview".equals(name)) {
			this.share.showSnsView(activity, user, gameUser, null);
		} else if ("event.activity.model1".equals(name)) {
			this.share.showActivityMode1View(activity, user, gameUser, null);
		} else if ("event.activity.model2".equals(name)) {
			this.share.showModel2View(activity, user, gameUser, null);
		} else if ("event.activity.model3".equals(name)) {
			this.share.showModel3View(activity, user, gameUser, null);
		} else if ("event.facebook.reddot".equals(name)) {
			event.put("arg.return", this.share.havRedDot(activity));
		} else {
			return false;
		}
		return true;
	}// handleSlot


	/**
	 * The invite text of the synced settings.
	 */
	public final
	String getInviteMsg()
	{
		return PTController.instance().getValue("mosdk_facebook_txt_invite_msg");
	}// getInviteMsg


	@Override
	public final
	void setListener(final AuthListener listener)
	{
		// Only the listener is stored here. Results arrive through the Facebook callbacks
		// registered in initialize.
		this.listener = listener;

	}// setListener


	@Override
	public final
	String getAccountId() {
		return this.userId;
	}


	@Override
	public final
	String getAccessToken() {
		return this.accessToken;
	}


	@Override
	public final
	String getId() {
		return "auth.facebook";
	}// getId

	// endregion

	public final String getLocale(){
		return locale;
	}

	public final String getServerId(){
		return serverId;
	}

	public final String getRoleId(){
		return roleId;
	}


	public final String getRoleName(){
		return roleName;
	}
	@Override
	public final String getName(){
		return userName;
	}
	public final String getExtraInfo(){
		return extraInfo;
	}


}// Plugin
