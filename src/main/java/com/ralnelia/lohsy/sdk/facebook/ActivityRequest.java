/*
 * Requests one user's activity data for a game server from the activity endpoint and passes the
 * per-type map from ActivityData.parseAll to the listener, or null when parseAll yields none.
 */
package com.ralnelia.lohsy.sdk.facebook;


import com.ralnelia.lohsy.sdk.ApiRequester;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTGameUser;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ActivityRequest extends ApiRequester implements PTConstants {

	public ActivityRequest(PTActivity activity) {
		super.init(activity, "gateway.example", "/platform/activity/facebook/activity");
	}

	/** The same request to another path of the activity server (ShareRequest). */
	ActivityRequest(PTActivity activity, String path) {
		super.init(activity, "gateway.example", path);
	}

	/**
	 * @param userid
	 * @param game
	 **/
	public final void requestData(String userid, PTGameUser game) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);

		// Only the server id is URL-encoded; the user id goes in as given.
		args.put("serverid", SdkUtil.urlEncode(game.getServerId()));

		super.sendRequest(args);
	}

	@Override
	protected final void dispatchMessage(int id, Object data) throws JSONException {
		// The listener also receives null, so it must handle a failed request.
		getListener().onResponse(ActivityData.parseAll(id, data));
	}
}
