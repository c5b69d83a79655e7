/*
 * Runs a render loop that pulls decoded camera frames from the SDK and draws them on the owning
 * VideoSurfaceView's surface. Each pass locks the canvas and asks FosSdkJNI.GetVideoData2 to fill
 * view.decoder. It copies the decoded bytes into a reused ARGB_8888 bitmap, scales that to the
 * size computed by view.fitFrame, and draws it through view.layoutRects into srcRect and dstRect
 * before posting the canvas. The shared state lives in fields of the view, which this thread
 * writes. The loop ends once view.running is false or the surface becomes invalid.
 */
package cz.dratemex.ihcmarf.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import com.fos.sdk.FosSdkJNI;

import cz.dratemex.ihcmarf.model.CameraSdkState;

import java.nio.ByteBuffer;

/**
 * Thread is reading data from camera and painting them on Surface.
 * */
class VideoRenderThread extends Thread{

        final VideoSurfaceView view;

        /**
         * Constructor for VideoRenderThread.
         * @param view View extended by thread.
         * */
        VideoRenderThread(VideoSurfaceView view) {
            this.view = view;
        }

        /**
         * Run thread method.
         * */
        public void run() {
            // Both conditions are checked again before each frame, and a 5 ms sleep follows every
            // pass.
            while (view.running && view.holder.getSurface().isValid()) {
                try {
                    view.canvas = view.holder.lockCanvas();
                    view.posX = FosSdkJNI.GetVideoData2(CameraSdkState.handle, view.decoder, 2, -1);
                    // Draws only when decoder.len is positive; otherwise the locked canvas is posted
                    // unchanged.
                    if (view.decoder.len > 0) {
                        view.frameBuffer = ByteBuffer.wrap(view.decoder.data);

                        // The bitmap is created again only when the decoded size changes, for
                        // example from 1280x720 to 640x480; otherwise the same bitmap is reused.
                        if (view.frame == null ||
                                view.frame.getWidth() != view.decoder.width ||
                                view.frame.getHeight() != view.decoder.height) {
                            view.frame = Bitmap.createBitmap(
                                    view.decoder.width,
                                    view.decoder.height,
                                    Bitmap.Config.ARGB_8888
                            );
                        }

                        view.frame.copyPixelsFromBuffer(view.frameBuffer);
                        view.frameBuffer.rewind();

                        synchronized (view.frame) {
                            if (view.frame != null) {
                                view.fitFrame(view.frame.getWidth(), view.frame.getHeight());

                                // Oversized frames keep the previous thumbnail
                                if(view.fitWidth <= 2000 && view.fitHeight <= 2000)
                                    view.thumbnail = Bitmap.createScaledBitmap(view.frame, view.fitWidth, view.fitHeight, false);
                            } else {
                                view.thumbnail = null;
                            }

                            if (view.thumbnail != null && view.canvas != null) {
                                view.layoutRects();
                                view.canvas.drawColor(Color.BLACK);
                                view.canvas.drawBitmap(view.thumbnail, view.srcRect, view.dstRect, null);
                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (view.canvas != null) {
                        // Posting in finally releases the locked canvas even when decoding or
                        // drawing throws, so the next lockCanvas call can succeed.
                        view.holder.unlockCanvasAndPost(view.canvas);
                    }
                }
                SystemClock.sleep(5);
            }
        }
}
