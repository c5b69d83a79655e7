/*
 * Gesture callbacks for the GestureDetector that BaseCameraFragment builds in onAttach and feeds
 * every touch event; it keeps the owning fragment to reach the camera last touched.
 */
package cz.dratemex.ihcmarf.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;

import cz.dratemex.ihcmarf.model.Camera;

import java.util.ArrayList;

class CameraGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final BaseCameraFragment owner;

    CameraGestureListener(BaseCameraFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        ArrayList<Camera> dummy = new ArrayList<>();
        dummy.add(owner.camera);
    }
}
