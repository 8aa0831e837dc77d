package com.ralnelia.lohsy.sdk.facebook;

import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

/**
 * Reports a completed share to the server's onshare path; sent and answered as the activity data.
 */
public final class ShareRequest extends ActivityRequest {

	public ShareRequest(PTActivity activity) {
		super(activity, "/platform/activity/facebook/onshare");
	}
}
