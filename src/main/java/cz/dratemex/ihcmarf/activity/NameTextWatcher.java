/*
 * Keeps IrControllerSettingsActivity's device label equal to the name field's text; only the
 * after-change callback acts.
 */
package cz.dratemex.ihcmarf.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies every edit of the name field into device.label, which "next" hands on with the device.
 */
class NameTextWatcher implements TextWatcher {
	final IrControllerSettingsActivity activity;

	NameTextWatcher(IrControllerSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// toString gives a new String, so later edits to the Editable don't alter the stored label
		// until this runs again.
		activity.device.label = s.toString();
	}
}
