/*
 * Routes every click on SnsViewForm's views back to the form: tabs are found by identity in fbTab,
 * the ad button by reference, and the rest by their tag string, which addContent and showDes set.
 */
package com.ralnelia.lohsy.sdk.facebook;

import android.os.Bundle;
import android.view.View;

import com.ralnelia.lohsy.sdk.PTController;

final class FormClickListener implements View.OnClickListener {
	final SnsViewForm form;
	final PTController controller;

	FormClickListener(SnsViewForm ref, PTController ctrl) {
		this.form = ref;
		this.controller = ctrl;
	}

	/**
	 * A tab shows its content, the ad button opens the ad; other views go by their tag: "close",
	 * "des.type" / "des.close" (the description), "share", "invite", "like", "model1" (its link).
	 */
	@Override
	public final void onClick(View view) {
		int tab = form.fbTab.indexOf(view);
		if (tab >= 0) {
			form.changeTab(tab);
			return;
		}
		if (view == form.adButton) {
			form.onAdPressed();
			return;
		}
		// A view without a tag yields "null", which matches no branch, so the click is ignored.
		String tag = String.valueOf(view.getTag());
		// The "des.close" test comes before the "des." prefix test, or closing would look up a
		// description; a tag such as "des.share" reads the text under
		// "mosdk_facebook_txt_share_des".
		if ("close".equals(tag)) {
			form.close();
		} else if ("des.close".equals(tag)) {
			form.closeDes();
		} else if (tag.startsWith("des.")) {
			form.showDes(controller.getValue("mosdk_facebook_txt_" + tag.substring(4) + "_des"));
		} else if ("share".equals(tag)) {
			Bundle params = new Bundle();
			params.putString("action", "update");
			params.putString("link", controller.getValue("mosdk_facebook_share_link"));
			params.putString("description", controller.getValue("mosdk_facebook_txt_share_des"));
			form.mShare.share(form.mActivity, params);
		} else if ("invite".equals(tag)) {
			form.doInvite();
		} else if ("like".equals(tag)) {
			form.doLike();
		} else if ("model1".equals(tag)) {
			form.openWebWithUrl(controller.getValue("mosdk_fw_ca_activity_url"));
		}
	}
}
