/*
 * Robolectric shadow for SurfaceView that returns one fixed holder, so code drawing frames through
 * lockCanvas gets a fresh 320 x 240 ARGB canvas every time. Only the two drawBitmap overloads
 * shown are counted, and what they would draw is dropped.
 */
package cz.dratemex.ihcmarf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A surface as a device has one (Robolectric's has no size and no canvas): it is 320 x 240 and its
 * canvas draws onto a bitmap. Counts the frames drawn onto it. Set for all tests in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ScreenSurface extends ShadowSurfaceView {

    /**
     * Atomic, so increments from a drawing thread and reads from the test thread stay consistent.
     */
    public final AtomicInteger framesDrawn = new AtomicInteger();

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            // A new bitmap is allocated on every lock, so nothing drawn carries over between
            // frames.
            return new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawBitmap(Bitmap frame, Rect src, Rect dst, Paint paint) {
                    // Counts without calling super, so the frame never reaches the bitmap.
                    framesDrawn.incrementAndGet();
                }

                @Override
                public void drawBitmap(Bitmap frame, float left, float top, Paint paint) {
                    framesDrawn.incrementAndGet();
                }
            };
        }

        @Override
        public Rect getSurfaceFrame() {
            // Matches the bitmap size handed out by lockCanvas.
            return new Rect(0, 0, 320, 240);
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        // The same holder instance is returned on every call.
        return holder;
    }
}
