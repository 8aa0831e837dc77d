/*
 * Click handler that switches the login form's password field between masked and visible text. It
 * marks the eye button as selected while the text is visible.
 */
package com.caltanix.sdk.ui;

import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.ImageButton;

/**
 * Eye button of the password field: shows or hides the password.
 */
final class PasswordVisibilityClickListener implements View.OnClickListener {
    final LoginForm form;
    final ImageButton button;

    PasswordVisibilityClickListener(LoginForm f, ImageButton b) {
        form = f;
        button = b;
    }

    @Override
    public final void onClick(View view) {
        // Only the variation bits are compared, so other input-type flags do not affect the check;
        // a visible-password field counts as not hidden.
        boolean hidden = (form.mETPwd.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        form.mETPwd.setInputType(InputType.TYPE_CLASS_TEXT
                | (hidden ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        form.mETPwd.setTypeface(Typeface.DEFAULT);
        // Selected becomes true exactly when the field has just been unmasked.
        button.setSelected(hidden);
    }
}
