/*
 * Stops the parent from intercepting touches on the view between press and release, and passes
 * every event on to the view itself.
 */
package cz.dratemex.ihcmarf.devices;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener {
	final ColorPickerFragment device;
	PanelTouchListener(ColorPickerFragment device){
		this.device = device;
	}
	
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		switch (event.getAction()) {
		// keep the parent from intercepting while a control is touched
		case MotionEvent.ACTION_DOWN:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		v.onTouchEvent(event);
		// Returning true consumes every event, even when the view's own handler does not.
		return true;
	}
}
