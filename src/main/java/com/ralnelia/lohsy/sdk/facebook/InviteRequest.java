package com.ralnelia.lohsy.sdk.facebook;


import com.ralnelia.lohsy.sdk.ApiRequester;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTGameUser;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public final class InviteRequest extends ApiRequester implements PTConstants {

	/**
	 * Reports completed invites to the server's oninvite path.
	 */
	public InviteRequest(PTActivity activity) {
		super.init(activity, "gateway.example", "/platform/activity/facebook/oninvite");
	}

	@Override
	protected final void dispatchMessage(int id, Object data) throws JSONException {
		getListener().onResponse(ActivityData.parseAll(id, data));
	}

	/**
	 * @param userid
	 * @param game
	 * @param friends
	 **/
	public final void sendInvite(String userid, PTGameUser game, List<String> friends) {
		// The invited ids go as one comma-separated value; the server id is encoded as for the
		// activity data.
		Map<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);
		args.put("serverid", SdkUtil.urlEncode(game.getServerId()));
		args.put("friends", TextUtils.join(",", friends));
		super.sendRequest(args);
	}
}
