/*
 * Keeps the parent view from intercepting touches while the white-balance arc is dragged, so the
 * page does not scroll, and still passes every event to the touched view's own handler.
 */
package cz.dratemex.ihcmarf.devices;

import android.view.MotionEvent;
import android.view.View;

/**
* Interception, to switch off page scrolling.
*/
class WhiteTouchListener implements View.OnTouchListener {
    final WhiteLightFragment whiteLightFragment;

    WhiteTouchListener(WhiteLightFragment whiteLightFragment) {
        this.whiteLightFragment = whiteLightFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        /** forward touch to event of this control */
        v.onTouchEvent(event);
        // Returning true consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }
}
