package com.ralnelia.lohsy.sdk.facebook;

import android.app.Activity;

import com.ralnelia.lohsy.sdk.ApiRequester;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTGameUser;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.List;

import org.json.JSONException;

public final class InviteRequest extends ApiRequester implements PTConstants {

    private Activity activity3 = null;

	/**
	 * Reports completed invites to the server's oninvite path.
	 */
	public InviteRequest(PTActivity activity) {
		this.activity3 = activity;
		super.init(activity, "gateway.example", "/platform/activity/facebook/oninvite");
	}

	@Override
	protected final native void dispatchMessage(int id, Object data) throws JSONException;

	/**
	 * @param userid
	 * @param game
	 * @param friends
	 **/
	public final native void sendInvite(String userid, PTGameUser game, List<String> friends);
}
