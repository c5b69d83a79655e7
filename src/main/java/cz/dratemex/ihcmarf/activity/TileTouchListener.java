/*
 * Records which tile view a touch started on and clears it to -1 when the touch is lifted or
 * cancelled, so RoomTilesFragment can tell which tile of a pair was clicked.
 */
package cz.dratemex.ihcmarf.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class TileTouchListener implements OnTouchListener {
	public int touchedId;
	final RoomTilesFragment tileFragment;

	public TileTouchListener(RoomTilesFragment listFragment) {
		tileFragment = listFragment;
		touchedId = -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchedId = v.getId();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchedId = -1;
				break;
		}
		
		// Returning false leaves the event to the list's own click handling.
		return false;
	}

}
