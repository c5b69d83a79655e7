/*
 * Keeps the heat source being edited in step with its name field by copying the field's whole text
 * after each edit; the two other callbacks do nothing.
 */
package cz.dratemex.ihcmarf.heating;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies each edit of the name field into the heating source's name.
 */
class HeatSourceNameWatcher implements TextWatcher {
	final HeatSourceActivity owner;

	HeatSourceNameWatcher(HeatSourceActivity owner) {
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
		// Each edit replaces the name with the full current text, so clearing the field leaves an
		// empty name rather than the previous one.
		owner.source.name = s.toString();
	}
}
