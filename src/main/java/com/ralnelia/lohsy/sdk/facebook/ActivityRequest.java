package com.ralnelia.lohsy.sdk.facebook;

import android.app.Activity;

import com.ralnelia.lohsy.sdk.ApiRequester;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTGameUser;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityRequest extends ApiRequester implements PTConstants {

	private Activity activity2 = null;

	public ActivityRequest(PTActivity activity) {
		this.activity2 = activity;
		super.init(activity, "gateway.example", "/platform/activity/facebook/activity");
	}

	/**
	 * @param userid
	 * @param game
	 **/
	public final void requestData(String userid, PTGameUser game) {
		// The user id is sent as given. Only the server id is URL-encoded.
		Map<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);

		// game must not be null; its server id selects the activity data.
		args.put("serverid", SdkUtil.urlEncode(game.getServerId()));

		super.sendRequest(args);
	}

	/**
	 * The answer's activity data goes to the listener, or null when the request failed.
	 */
	@Override
	protected final void dispatchMessage(int id, Object data) throws JSONException {
		Object answer = ((Map<?, ?>) data).get("data");
		getListener().onResponse(0 == id && answer instanceof JSONObject ? ActivityData.parseAll((JSONObject) answer) : null);
	}
}
