/*
 * Google Sign-In auth provider that also hosts the Google billing channel. pluginInit registers
 * the plugin as an auth and initializes the channel. initialize builds the sign-in client on a
 * FragmentActivity, and login opens the sign-in screen. pluginActivityResult sends the sign-in
 * result to the auth listener and every other result to GoogleBilling. The account id, display
 * name and id token are kept in fields for the getters. pluginDestory detaches billing and removes
 * the auth registration.
 */
package com.ralnelia.lohsy.ljsomsh.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.ralnelia.lohsy.sdk.AuthListener;
import com.ralnelia.lohsy.sdk.MOAuth;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTError;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTModule;

import java.util.HashMap;
import java.util.Map;

public class Plugin
    implements GoogleApiClient.OnConnectionFailedListener,
        ResultCallback,
        MOAuth,
        PTConstants,
        PTModule {
    /**
     * Built by initialize; while it is null, login refuses to start.
     */
    private GoogleApiClient _apiClient;
    /**
     * Empty until a successful sign-in fills these fields; a failed sign-in leaves the earlier
     * values.
     */
    private String _accountId = "";
    private String _nickName = "";
    private String _nickNameKr = "";
    private String _idToken = "";
    private AuthListener _authCallback;
    /**
     * Set by login and cleared when its result arrives, so an RC_SIGN_IN result that nobody
     * requested goes to billing instead.
     */
    private boolean _authRequested;
    /**
     * Lets pluginDestory remove the auth only if pluginInit added it.
     */
    private boolean _authRegistered;
    /**
     * One billing channel per plugin, created with the plugin and initialized in pluginInit.
     */
    private GoogleBilling _billing = new GoogleBilling();
    private static final int RC_SIGN_IN = 22136;

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The result is only logged; a failed connection does not notify the auth listener.
        if(connectionResult.isSuccess()) {
            PTLog.info("google sign in ready");
        }
        else {
            PTLog.info(connectionResult.getErrorMessage());
        }
    }

    @Override
    public final String getId()
    {return "auth.google";}
    @Override
    public final String getTitleKey()
    {return "mosdk_google_str_title";}

    @Override
    public final String getIconName(SIZE size) {
        // Each listed size maps to an icon name; any other size gives an empty name.
        switch(size) {
            case SMALL: return "mosdk_google_icon_48";
            case MIDDLE: return "mosdk_google_icon_96";
            case LARGE: return "mosdk_google_icon_120";
        }
        return "";
    }

    @Override
    public final boolean initialize(Map<String, Object> params) {
        Object fragmentActivity = params.get("arg.fragment.activity");
        // The client needs a FragmentActivity for enableAutoManage; any other value fails and
        // leaves an earlier client as it was.
        if (fragmentActivity == null || !(fragmentActivity instanceof FragmentActivity)) {
            PTLog.info("GoogleClient.authInit: invalid activity");
            return false;
        }
        FragmentActivity act = (FragmentActivity) fragmentActivity;
        // Default sign-in, plus the email and the account id.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();

        // enableAutoManage ties the client's connection to the activity's lifecycle and reports
        // unresolved connection failures to onConnectionFailed.
        _apiClient = new GoogleApiClient.Builder(act)
                .enableAutoManage(act, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        PTLog.info("GoogleClient.authInit: inited");
        return true;
    }
    /**
     * True once initialize has built a client. The client's connection state is not checked.
     */
    @Override
    public final boolean isInitialized()
    {return this._apiClient != null;}

    /**
     * Starts the sign-in of the client initialize built on "arg.activity"; the result comes back
     * through pluginActivityResult.
     */
    @Override
    public final void login(Map<String, Object> params) {
        Object activity = params.get("arg.activity");
        if (this._apiClient == null || !(activity instanceof Activity)) {
            PTLog.info("GoogleClient.login: invalid activity");
            return;
        }
        // Marks the request, so pluginActivityResult treats the next RC_SIGN_IN result as this
        // sign-in.
        this._authRequested = true;
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(this._apiClient);
        ((Activity) activity).startActivityForResult(intent, RC_SIGN_IN);
    }
    @Override
    public final void setListener(AuthListener callback)
    {
        this._authCallback = callback;
    }

    @Override
    public final String getAccountId() {
        return this._accountId;
    }
    @Override
    public final String getName()
    {return this._nickName;}

    @Override
    public final String getAccessToken()
    {return this._idToken;}

    /**
     * Receives the outcome of a sign-out request. The result must be a Status, and setListener
     * must have been called first, since the callback is used without a null check. Failures carry
     * code 100102 and the service message.
     */
    @Override
    public void onResult(@NonNull Result result) {
        Status status = (Status) result;
        AuthListener callback = this._authCallback;
        if (!status.isSuccess()) {
            callback.authLogoutFailure(
                    this,
                    new PTError(
                            100102,
                            "GoogleClient: " + status.getStatusMessage()));
        }
        else {
            callback.authLogoutSuccess(this);
        }
    }

    @Override
    public String pluginId()
    {return "com.ralnelia.lohsy.ljsomsh.google.Plugin";}

    @Override
    public String pluginName()
    {return "Google Play Services";}

    @Override
    public String pluginVersion()
    {return "29";}

    @Override
    public String pluginInVersion()
    {return "1.0.10004";}

    @Override
    public boolean pluginActived (Context context)
    {return false;}

    @Override
    public boolean pluginInactived (Context context)
    {return false;}

    @Override
    public void pluginOnDestroy (Context context) {

    }

    /**
     * Registers the plugin as an auth and hands its billing channel to the controller.
     */
    @Override
    public boolean pluginInit (Context context) {
        PTController con = PTController.instance();
        // The flag records the registration, so pluginDestory removes only what was added here.
        con.addAuth(this);
        this._authRegistered = true;
        // The controller's billing is set before init, and init also puts the channel into the
        // controller's billings under GOOGLE.
        con.setBilling(this._billing);
        HashMap<String, Object> billingParams = new HashMap<>();
        billingParams.put("arg.context", context);
        this._billing.init(billingParams);
        // Returns true whatever billing init reports, even when it rejects a context that is null.
        return true;
    }

    /**
     * The sign-in result gives the account's id, name and token to the listener; other results go
     * to the billing channel.
     */
    @Override
    public boolean pluginActivityResult (Activity act, int request, int result, Intent data) {
        // Any other request code, or RC_SIGN_IN with no login outstanding, goes to billing, and
        // billing's return value is passed back.
        if (request != RC_SIGN_IN || !this._authRequested) {
            return this._billing.handleActivityResult(request, result, data);
        }
        // Cleared first, so a repeated result for the same request is not treated as a sign-in.
        this._authRequested = false;
        GoogleSignInResult signIn = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // setListener must have been called, because the listener is used without a check. A
        // failure reports code 100102 with the status message, or "no result" when the intent
        // holds none.
        if (signIn == null || !signIn.isSuccess()) {
            String message = signIn == null ? "no result" : signIn.getStatus().getStatusMessage();
            this._authCallback.authLoginFailure(this, new PTError(100102, "GoogleClient: " + message));
            return true;
        }
        GoogleSignInAccount account = signIn.getSignInAccount();
        this._accountId = account.getId();
        this._nickName = account.getDisplayName();
        // A missing id token is stored as "", so getAccessToken returns an empty string rather
        // than null.
        this._idToken = account.getIdToken() == null ? "" : account.getIdToken();
        this._authCallback.authLoginSuccess(this);
        return true;
    }

    @Override
    public boolean pluginNewIntent (Activity act, Intent intent)
    {return false;}

    @Override
    public void pluginDestory()
    {
        PTController con = PTController.instance();
        // Billing is detached from the controller before it is disposed, and the auth is removed
        // only if pluginInit registered it.
        con.setBilling(null);
        this._billing.dispose();
        if(this._authRegistered)
            con.removeAuth(this);
    }

}
