package com.ralnelia.lohsy.sdk.facebook;

import android.view.View;

import com.ralnelia.lohsy.sdk.PTController;

final class FormClickListener implements View.OnClickListener {
	final SnsViewForm form;
	final PTController controller;

	/**
	 * Holds the form and controller that clicks on form views act on.
	 */
	FormClickListener(SnsViewForm ref, PTController ctrl) {
		this.form = ref;
		this.controller = ctrl;
	}

	@Override
	public final native void onClick(View view);
}
