/*
 * Lets a view drag its window and report taps. Each touch goes first to a GestureDetector, whose
 * TapGestureListener calls onTap on a confirmed single tap. Events the detector reports as
 * unhandled drive the drag: down records the start, each move rewrites the shared LayoutParams and
 * hands them to onDrag, and up saves the final x and y in AppPreferences.
 */
package cz.dratemex.ihcmarf.dispatch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cz.dratemex.ihcmarf.common.AppPreferences;

public abstract class DragTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    /**
     * Held by reference, so moves write straight into the caller's params object.
     */
    private WindowManager.LayoutParams params;
    private float startRawX;
    private float startRawY;
    private int startX;
    private int startY;

    public DragTouchListener(Context context, WindowManager.LayoutParams params) {
        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
        this.params = params;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (!handled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = params.x;
                    startY = params.y;
                    startRawX = event.getRawX();
                    startRawY = event.getRawY();

                    break;
                case MotionEvent.ACTION_UP:
                    AppPreferences.INSTANCE.putInt("lastX", params.x);
                    AppPreferences.INSTANCE.putInt("lastY", params.y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates are used because the view itself moves; e.g. start x
                    // 50, down at rawX 200 and now at 260 gives x 110.
                    params.x = startX + (int) (event.getRawX() - startRawX);
                    params.y = startY + (int) (event.getRawY() - startRawY);
                    onDrag(params);
                    break;
            }
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public abstract void onTap();

    public abstract void onDrag(WindowManager.LayoutParams params);
}
