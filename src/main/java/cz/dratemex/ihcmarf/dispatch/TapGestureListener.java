/*
 * Bridges a GestureDetector to a DragTouchListener. onDown returns true so the detector keeps
 * tracking the gesture, and a confirmed single tap (one that is not part of a double tap) calls
 * the owner's onTap.
 */
package cz.dratemex.ihcmarf.dispatch;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final DragTouchListener owner;

    TapGestureListener(DragTouchListener gsImpl) {
        this.owner = gsImpl;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        this.owner.onTap();
        return false;
    }
}
