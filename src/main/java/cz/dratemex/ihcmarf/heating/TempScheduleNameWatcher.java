/*
 * Keeps the weekly temperature schedule's name in step with its name field by copying the whole
 * text after every edit.
 */
package cz.dratemex.ihcmarf.heating;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies each edit of the name field into the weekly schedule's name.
 */
class TempScheduleNameWatcher implements TextWatcher {
	final TempScheduleActivity owner;

	TempScheduleNameWatcher(TempScheduleActivity owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Replaces the name on each change, so it always equals the field's current text, empty
		// included.
		owner.schedule.name = s.toString();
	}
}
