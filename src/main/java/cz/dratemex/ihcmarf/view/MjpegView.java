/*
 * Shows a camera video stream on a SurfaceView. attachCamera stores the camera, video mode and
 * frame listener, stops any running VideoStreamThread and starts a new one. The surface callbacks
 * then pass the surface state and size to that thread. surfaceChanged forwards to the current
 * thread, so startStream must run before it.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.network.MjpegInputStream;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {
    private VideoStreamThread streamer;

    MjpegInputStream connection = null;
    boolean surfaceReady = false;
    int videoWidth;
    int videoHeight;
    /**
     * Mode used until attachCamera or setVideoMode replaces it.
     */
    int videoMode = 8;
    Camera camera;
    private CameraType frameListener;

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    public MjpegView(Context context) {
        super(context);
        initSize();
    }

    private void initSize() {
        setFocusable(true);
        // Read in the constructor before layout, so both start at 0.
        videoWidth = getWidth();
        videoHeight = getHeight();
    }

    public void startStream() {
        streamer = new VideoStreamThread(this, getHolder());
        streamer.startStreaming();
    }

    public void stopStream() {
        if (streamer != null) {
            streamer.stopStreaming();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Needs streamer to have been created by startStream before the first call.
        streamer.setViewSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        surfaceReady = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        surfaceReady = true;

    }

    public void attachCamera(Camera camera, int mode, CameraType listener) {
        videoMode = mode;
        this.camera = camera;
        frameListener = listener;
        stopStream();
        // While the surface is being created, the callbacks fire on their own. Otherwise they are
        // called here directly, with the current surface frame size, so the new thread gets the
        // size.
        if (getHolder().isCreating()) {
            getHolder().addCallback(this);
            startStream();
        } else {
            getHolder().addCallback(this);
            startStream();
            surfaceCreated((SurfaceHolder) null);
            surfaceChanged(null, -1, getHolder().getSurfaceFrame().width(), getHolder().getSurfaceFrame().height());
        }
    }

    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
