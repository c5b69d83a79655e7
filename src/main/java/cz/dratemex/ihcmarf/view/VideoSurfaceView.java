/*
 * A SurfaceView that owns a VideoRenderThread and a com.fos.sdk.FrameData decoder, and works out
 * where a video frame is placed. surfaceCreated makes the decoder and the thread, start runs the
 * thread, and stop, also called when the surface is destroyed, drops the decoder and waits for the
 * thread to finish. surfaceChanged refreshes the cached view size and refits the last frame;
 * fitFrame and layoutRects then turn that size into source and destination rectangles.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Static, so one lock is shared by every instance of this view.
     */
    static public Lock lock = new ReentrantLock();
    SurfaceHolder holder;
    Canvas canvas;
    private VideoRenderThread decodeThread;
    Rect srcRect;
    Rect dstRect;

    final int bufferWidth = 2000;
    final int bufferHeight = 2000;
    public int posX = 0;
    public int posY = 0;
    com.fos.sdk.FrameData decoder = null;
    ByteBuffer frameBuffer = null;
    boolean running = false;
    public boolean ready = true;
    Bitmap frame = null;
    Bitmap thumbnail = null;

    public VideoSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        decoder = new com.fos.sdk.FrameData();
        decodeThread = new VideoRenderThread(this);
    }

    public void start() {
        // Requires surfaceCreated to have run, since decodeThread is created there. A Thread can
        // be started only once, so start is skipped while it is alive, and a finished one is
        // replaced together with its decoder.
        if (decodeThread.getState() == Thread.State.TERMINATED) {
            decoder = new com.fos.sdk.FrameData();
            decodeThread = new VideoRenderThread(this);
        }
        if (!decodeThread.isAlive())
            decodeThread.start();
        running = true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateViewSize();
        if(frame!=null)
            fitFrame(frame.getWidth(), frame.getHeight());
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    public void stop() {
        if (decoder != null) {
            decoder.data = null;
            decoder = null;
        }
        running = false;
        // join is retried after each interruption, so stop returns only once the thread has ended.
        if (decodeThread != null)
            while (true) {
                try {
                    decodeThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
    }

    public int viewWidth = 0;
    public int viewHeight = 0;

    private void init(Context context) {
        holder = getHolder();
        holder.addCallback(this);
        canvas = new Canvas();
        frame = null;
        srcRect = new Rect();
        dstRect = new Rect();
        // Before layout, getWidth and getHeight return 0, so the real size arrives later through
        // surfaceChanged.
        updateViewSize();
    }

    private void updateViewSize()
    {
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    int fitWidth = 0;
    int fitHeight = 0;

    /**
     * Scales a frame to the largest size that keeps its aspect ratio inside the view; both frame
     * sizes must be non-zero. A 1080 by 1920 view and a 640 by 480 frame give 1920*640 >=
     * 1080*480, so the width fills and the fitted size is 1080 by 810.
     */
    final void fitFrame(int frameWidth,int frameHeight) {
        if (viewHeight * frameWidth >= viewWidth * frameHeight)  {
            fitWidth =  viewWidth;
            fitHeight = (viewWidth * frameHeight) / frameWidth;
        } else {
            fitHeight = viewHeight;
            fitWidth =  (viewHeight * frameWidth) / frameHeight;
        }
    }

    /**
     * Centres the fitted size in the view: for 1080 by 810 in a 1080 by 1920 view, dstRect spans y
     * 555 to 1365. srcRect is the top-left region of fitWidth by fitHeight pixels.
     */
    final void layoutRects()
    {
         srcRect.left = 0;
         srcRect.top = 0;
         srcRect.right = fitWidth;
         srcRect.bottom = fitHeight;

         dstRect.left = viewWidth / 2 - fitWidth / 2;
         dstRect.top = viewHeight / 2 - fitHeight / 2;
         dstRect.right = fitWidth + dstRect.left;
         dstRect.bottom = fitHeight + dstRect.top;
    }

}
