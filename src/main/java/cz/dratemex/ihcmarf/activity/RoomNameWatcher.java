/*
 * Copies every edit of the room-name field into the fragment's shared Room, so validation and
 * sending read the current text.
 */
package cz.dratemex.ihcmarf.activity;

import android.text.Editable;
import android.text.TextWatcher;

class RoomNameWatcher implements TextWatcher {
	final RoomAddFragment fragment;

	RoomNameWatcher(RoomAddFragment receiver) {
		fragment = receiver;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The fragment's room must already be set, which holds once onCreate has read it from the
		// arguments.
		fragment.room.label = s.toString();
	}
}
