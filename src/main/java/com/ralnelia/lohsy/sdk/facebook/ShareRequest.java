package com.ralnelia.lohsy.sdk.facebook;

import com.ralnelia.lohsy.sdk.ApiRequester;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTGameUser;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a completed share to the server's onshare path.
 */
public final class ShareRequest extends ApiRequester implements PTConstants {

	public ShareRequest(PTActivity activity) {
		super.init(activity, "gateway.example", "/platform/activity/facebook/onshare");
	}

	public final void requestData(String userid, PTGameUser game) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);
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
