/*
 * Tells the activity server that the user liked or unliked for a game server, and hands the
 * listener the activity data the server answers with, or null on failure.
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

/**
 * Request sent to the server when a like happens.
 */
public final class LikeRequest extends ApiRequester implements PTConstants {

    public LikeRequest(PTActivity activity) {
        super.init(activity, "gateway.example", "/platform/activity/facebook/onlike");
    }

    @Override
    protected final void dispatchMessage(int id, Object data) throws JSONException {
        getListener().onResponse(ActivityData.parseAll(id, data));
    }

    /**
     * like_val 1 likes, 0 takes the like back.
     */
    public final void sendLike(String userid, PTGameUser game, int like_val) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("userid", userid);
        // The server id is URL-encoded, as in ActivityRequest; the user id is not.
        args.put("serverid", SdkUtil.urlEncode(game.getServerId()));
        // Any int is sent as its decimal text; SnsViewForm.doLike sends only 0 or 1.
        args.put("like", String.valueOf(like_val));
        super.sendRequest(args);
    }
}
