/*
 * Runs a background loop that pulls camera images over HTTP and paints them onto an MjpegView's
 * surface. startStreaming records this thread as the active one and starts it; the loop continues
 * only while the running thread equals that recorded field, so stopStreaming ends it by clearing
 * the field, closing the streams and interrupting. Each pass with a ready surface fetches one
 * frame, either from a long-lived MJPEG stream or by a fresh single-image request, places it with
 * computeDestRect and draws it. A failed pass goes through waitBeforeRetry, which drops the MJPEG
 * stream and backs off.
 */
package cz.dratemex.ihcmarf.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import cz.dratemex.ihcmarf.network.HttpFetcher;
import cz.dratemex.ihcmarf.network.MjpegInputStream;

import java.io.InputStream;

public class VideoStreamThread extends Thread
{
	final MjpegView view;
	private HttpFetcher connection;
	private Bitmap frame;
	private int failCount = 0;
	private SurfaceHolder holder;
	/**
	 * Non-null only between startStreaming and stopStreaming; run compares it with the current
	 * thread to decide whether to go on.
	 */
	private VideoStreamThread streamThread;
	
	public VideoStreamThread(MjpegView view, SurfaceHolder holder )
	{
		super();
		this.view = view;
		this.holder = holder;
		setName("Video");
	}
	
	public void setViewSize(int width, int height) 
	{
        // Locks on holder, the same monitor the drawing block in run holds, so the size cannot
        // change while a frame is being placed and drawn.
        synchronized (holder) 
        {
            view.videoWidth = width;
            view.videoHeight = height;
        }
    }
	
	public synchronized void startStreaming()
    {
        // A second call is ignored, which matters because a Thread can be started only once.
        if (streamThread == null) 
        {
            streamThread = this;
            this.start();
        }
    }

    public synchronized void stopStreaming()
    {
        if (streamThread != null) 
        {
            // Clearing streamThread first makes the loop condition false at its next check;
            // interrupt wakes a sleep in waitBeforeRetry so that check comes sooner.
            Thread moribund = streamThread;
            streamThread = null;
            if (view.connection != null)
                view.connection.close();
            view.connection = null;
            if (this.connection != null)
                this.connection.shutdown();
            moribund.interrupt();
        }
    }
    
    private Rect computeDestRect(int bitmapWidth, int bitmapHeight) 
    {
        Rect destRect = null;
        // Mode 4 fits the bitmap inside videoWidth by videoHeight keeping its aspect ratio and
        // centres it, 5 stretches to the view's actual size, 1 centres the bitmap at its own size,
        // and any other mode stretches to videoWidth by videoHeight.
        switch (view.videoMode) 
        {
        case 4:
            // Example: a 640x480 bitmap in a 1000x600 view gives ratio 1.333 and destHeight 750,
            // which is over 600, so the height becomes 600 and the width 800; margins 500-400=100
            // and 300-300=0 give Rect(100, 0, 900, 600).
            float bitmapRatio = (float)bitmapWidth/(float)bitmapHeight;
            int destWidth = view.videoWidth;
            int destHeight = (int)((float)view.videoWidth/bitmapRatio);
            if (destHeight > view.videoHeight) 
            {
                destHeight = view.videoHeight;
                destWidth = (int)((float)view.videoHeight*bitmapRatio);
            }
            int vmargin = view.videoWidth/2-destWidth/2;
            int hmargin = view.videoHeight/2-destHeight/2;
            destRect = new Rect(vmargin, hmargin, destWidth+vmargin, destHeight+hmargin);
            break;
        default:
            destRect = new Rect(0, 0, view.videoWidth, view.videoHeight);
            break;
        case 5:
            destRect = new Rect(0, 0, view.getWidth(), view.getHeight());
            break;
        case 1:
            // A bitmap larger than the view gives negative offsets, so it is cropped equally on
            // both sides.
            int mx = view.videoWidth/2-bitmapWidth/2;
            int my = view.videoHeight/2-bitmapHeight/2;
            destRect = new Rect(mx, my, bitmapWidth+mx, bitmapHeight+my);
            break;
        }
        return destRect;
    }
	
	@Override
	public void run()
	{
		Rect destRect;
		Canvas canvas = null;
		// keeps the last result while the surface is not ready
		boolean wait = false;
		new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
		Paint p = new Paint();
		// One HttpFetcher, built with the camera's user and password, serves every request of this
		// run.
		connection = new HttpFetcher(view.camera.user, view.camera.password);
		failCount = 0;
		
		while (Thread.currentThread() == streamThread) 
		{
            if (view.surfaceReady) 
            {
                // A pass counts as failed until its frame is drawn; only the success path clears
                // the flag.
                wait = true;
                try 
                {
                	 // If lockCanvas returns null, the first canvas call throws and the catch
                	 // leaves the surface alone.
                	 canvas = holder.lockCanvas();
                	 synchronized (holder) 
                	 {
                		 // URLs ending in mjpg or mjpeg, all lower or all upper case, are read as
                		 // one continuous MJPEG stream kept open in view.connection across passes;
                		 // any other URL is fetched anew each pass and decoded as a single image.
                		 if (view.camera.streamUrl.endsWith("mjpg") || view.camera.streamUrl.endsWith("mjpeg") ||
                			 view.camera.streamUrl.endsWith("MJPEG") || view.camera.streamUrl.endsWith("MJPG"))
                		 {
                			if(view.connection == null)
                 				view.connection = new MjpegInputStream(connection.open(view.camera.streamUrl));
         					// Each pass decodes only the next JPEG from that stream.
         					frame = BitmapFactory.decodeStream(view.connection.nextJpegStream());
                		 }
                		 else
                		 {
                			 InputStream input = connection.open(view.camera.streamUrl);
                			 try
                			 {
                				 frame = BitmapFactory.decodeStream(input);
                			 }
                			 finally
                			 {
                				 if (input != null)
                					 input.close();
                			 }
                		 }

                         // A failed decode leaves frame null; throwing sends the pass through the
                         // catch and, after it, into waitBeforeRetry.
                         if(frame == null)
                         	throw new Exception();
                         destRect = computeDestRect(frame.getWidth(),frame.getHeight());
                         canvas.drawColor(Color.BLACK);
                         // An empty rectangle, such as when videoWidth or videoHeight is 0, falls
                         // back to drawing the bitmap unscaled at the origin.
                         if(destRect.width() != 0 && destRect.height() != 0)
                        	 canvas.drawBitmap(frame, null, destRect, p);
                         else
                        	 canvas.drawBitmap(frame, 0, 0, p);
                         wait = false;
                	 }    	 
                } 
                catch (Exception e) 
                { 
                	// After a failure the locked canvas is filled black before it is posted.
                	if(canvas != null)
                	{
                		canvas.drawColor(Color.BLACK);
                		e.printStackTrace();
                	}
                } 
                finally 
                {
                      // A locked canvas is posted on every path, and the bitmap is recycled to
                      // free its pixels because each pass decodes a new one.
                      if (canvas != null)
                    	  holder.unlockCanvasAndPost(canvas);
                      if(frame != null)
                    	  frame.recycle();
                }
            }
            // Backs off after a failed pass; a successful pass loops straight on to the next
            // frame.
            if(wait)
                waitBeforeRetry();
        }   
		// Releases the fetcher when the loop exits, in addition to the shutdown done by
		// stopStreaming.
		if(this.connection != null)
			this.connection.shutdown();
	}
	
	private void waitBeforeRetry()
	{		
		// The first four failures (failCount 0 to 3) wait 500 ms and later ones 5000 ms; failCount
		// is reset only when run starts, so the longer delay stays after a later success.
		long retryInterval = 500;
		if (failCount > 3)
		{
			retryInterval = 5000;
		}

		// Dropping the MJPEG stream makes the next pass open a fresh one.
		if(view.connection != null)
        	view.connection.close();
        view.connection = null;
        
		failCount++;

		try
		{
			sleep(retryInterval);
		} 
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
	}
}
