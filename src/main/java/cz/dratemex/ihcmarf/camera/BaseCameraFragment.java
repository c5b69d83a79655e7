/*
 * Base for camera screens that turns button clicks and touch gestures on a camera view into camera
 * commands and view-mode changes. onTouch first sets the current camera from the touched view's
 * tag, then reads the gesture as a pinch, swipe or tap. onClick maps button ids to the same
 * command methods, which pass that camera's URL and credentials to the host activity. A shared
 * Handler runs hideControlsTask 3000 ms after the latest click or tap, and onPause cancels it.
 */
package cz.dratemex.ihcmarf.camera;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.view.MjpegView;

import java.util.List;

public abstract class BaseCameraFragment extends Fragment implements
        View.OnClickListener, View.OnTouchListener
{
    /**
     * Host activity cast in onAttach; the host must implement PtzCommandListener or onAttach
     * throws ClassCastException.
     */
    protected PtzCommandListener callback;

    /**
     * When true, a tap is returned unconsumed from onTouch instead of showing the controls.
     */
    protected boolean moving;

    protected List<Camera> cameras;
    /**
     * Target of every command; assigned only in onTouch from the touched view's tag, so buttons
     * act on the camera last touched and need a touch first.
     */
    protected Camera camera;

    protected Handler handler = new Handler();

    private float downX, downY, upX, upY;

    protected final Runnable hideControlsTask = new HideControlsRunnable(this);

    GestureDetector gestureDetector;

    PointF touchPoint = new PointF();
    PointF midPoint = new PointF();
    float pinchSpacing = 1f;
    // 1 while a two-finger pinch is in progress
    private int touchMode = 0;
    private int viewMode = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (PtzCommandListener) activity;
        // Created here so it exists before any touch reaches onTouch, which feeds it every event.
        gestureDetector = new GestureDetector(new CameraGestureListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cameras stays null when getArguments() returns null.
        if (getArguments() != null) cameras = getArguments()
                .getParcelableArrayList("cameras");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending hide so hideControls does not run while the fragment is paused.
        handler.removeCallbacks(hideControlsTask);
    }

    @Override
    public void onClick(View view) {
        // Every click restarts the hide timer; removing first keeps only one pending run.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000);
        switch (view.getId()) {
            case R.id.cameraDoorBtn:
                openDoor();
                break;
            case R.id.cameraLeftBtn:
                moveLeft();
                break;
            case R.id.cameraRightBtn:
                moveRight();
                break;
            case R.id.cameraDownBtn:
                moveDown();
                break;
            case R.id.cameraUpBtn:
                moveUp();
                break;
            case R.id.cameraZoomInBtn:
                zoomIn();
                break;
            case R.id.cameraZoomOutBtn:
                zoomOut();
                break;
            case R.id.cameraCancelBtn:
                getActivity().finish();
                break;
            case R.id.cameraViewModeBtn:
                ImageView viewMode = (ImageView) view;
                // Cycles 1 to 4 to 8 to 1, showing the icon for the new mode; any other value is
                // left as is but still pushed to the view, which must be an MjpegView.
                switch (camera.videoMode) {
                    case 1:
                        viewMode.setImageResource(R.drawable.kamera_dalsi_volby_auto);
                        camera.videoMode = 4;
                        break;
                    case 4:
                        viewMode.setImageResource(R.drawable.kamera_dalsi_volby_roztazeni);
                        camera.videoMode = 8;
                        break;
                    case 8:
                        viewMode.setImageResource(R.drawable.kamera_dalsi_volby_prizpusobeni);
                        camera.videoMode = 1;
                        break;
                }
                ((MjpegView) camera.viewRef.get()).setVideoMode(camera.videoMode);
                break;
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        camera = (Camera) view.getTag();
        boolean consumed = true;

        // The detector sees every event, including those handled below, so its callbacks fire
        // alongside this handling.
        gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 0;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchSpacing = spacing(event);
                // Pinch mode starts only when the fingers are more than 10 px apart; spacing
                // returns 0 with fewer than two pointers, so that case never qualifies.
                if (pinchSpacing > 10f) {
                    setMidPoint(midPoint, event);
                    touchMode = 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // The start spacing stays fixed, so every move event sends a command:
                        // start 200, now 150 gives 0.75 and zoomIn; now 260 gives 1.3 and zoomOut.
                        float scale = newDist / pinchSpacing;
                        if (scale < 1) zoomIn();
                        else
                            zoomOut();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // Lifting after a pinch sends no swipe or tap.
                if (touchMode == 1)
                    break;

                upX = event.getX();
                upY = event.getY();
                // Positive when the finger travelled left or up: down at x 300, up at x 450 gives
                // dX -150 and moveLeft.
                float dX = downX - upX;
                float dY = downY - upY;
                // a horizontal swipe wins over a vertical one
                if (Math.abs(dX) > 100) {
                    if (dX < 0) {
                        moveLeft();
                        break;
                    } else if (dX > 0) {
                        moveRight();
                        break;
                    }
                }
                // Reached only when no horizontal swipe fired; dY -150, a finger moved down, calls
                // moveUp.
                if (Math.abs(dY) > 100) {
                    if (dY < 0) moveUp();
                    else if (dY > 0) moveDown();
                }
                // A tap means both movements under 100 px; exactly 100 is neither tap nor swipe.
                if ((Math.abs(dX) < 100) & (Math.abs(dY) < 100)) {
                    if (moving) {
                        consumed = false;
                    } else {
                        showControls();
                        handler.removeCallbacks(hideControlsTask);
                        handler.postDelayed(hideControlsTask, 3000);
                    }
                }
                break;
        }
        return consumed;
    }

    /**
     * Called only after spacing exceeded 10, which guarantees two pointers.
     */
    private void setMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float spacing(MotionEvent event) {
        float x, y;
        float result = 0;
        if (event.getPointerCount() >= 2) {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
            // Euclidean distance: offsets 30 and 40 give 50.
            result = FloatMath.sqrt(x * x + y * y);
        }
        return result;
    }

    abstract void showControls();

    abstract void hideControls();

    protected int getViewMode() {
        if (viewMode == -1) {
            // viewMode is private and assigned only here, so this always yields 8.
            viewMode = 8;
        }
        return viewMode;
    }

    /**
     * Uses the same drawable per mode as onClick's cycle; any other size leaves the icon
     * unchanged.
     */
    protected void setModeIcon(ImageView viewMode, int size) {
        switch (size) {
            case 4:
                viewMode.setImageResource(R.drawable.kamera_dalsi_volby_auto);
                break;
            case 1:
                viewMode.setImageResource(R.drawable.kamera_dalsi_volby_prizpusobeni);
                break;
            case 8:
                viewMode.setImageResource(R.drawable.kamera_dalsi_volby_roztazeni);
                break;
        }
    }

    /**
     * Each command method sends one URL of the current camera with its user and password through
     * the host's sendCommand.
     */
    public void moveLeft() {
        callback.sendCommand(camera.leftUrl, camera.user, camera.password);
    }

    public void moveRight() {
        callback.sendCommand(camera.rightUrl, camera.user, camera.password);
    }

    public void moveUp() {
        callback.sendCommand(camera.upUrl, camera.user, camera.password);
    }

    public void moveDown() {
        callback.sendCommand(camera.downUrl, camera.user, camera.password);
    }

    public void zoomIn() {
        callback.sendCommand(camera.zoomInUrl, camera.user, camera.password);
    }

    public void zoomOut() {
        callback.sendCommand(camera.zoomOutUrl, camera.user, camera.password);
    }

    public void openDoor() {
        callback.sendCommand(camera.upUrl, camera.user, camera.password);
    }


}
