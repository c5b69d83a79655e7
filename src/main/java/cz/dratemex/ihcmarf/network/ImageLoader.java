/*
 * Shows camera snapshots in ImageViews, using a soft-reference cache and a pool of four loader
 * threads. displayImage records which camera each view was last given, then shows the cached
 * bitmap or shows the placeholder and queues a load. loadBitmap opens the camera's stream through
 * HttpFetcher with the camera's credentials, decodes one MJPEG frame and caches it under the
 * camera. CameraImageLoadRunnable and CameraImageHandler carry the result back to the view.
 */
package cz.dratemex.ihcmarf.network;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cz.dratemex.ihcmarf.model.Camera;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ImageLoader {
	
	/**
	 * Weak keys let an ImageView that is no longer referenced elsewhere drop out of the map along
	 * with its camera entry.
	 */
	Map viewCameras = Collections.synchronizedMap(new WeakHashMap());
 
	private final Map bitmapCache = new HashMap();
	private final ExecutorService executor = Executors
			.newFixedThreadPool(4);

	Bitmap placeholder;

	public Bitmap getCachedBitmap(final Camera camera) {
		if (bitmapCache.containsKey(camera)) {
			// A soft reference may have been cleared by the garbage collector, so a present key
			// can still yield null, which callers treat as a cache miss.
			return (Bitmap) ((SoftReference) bitmapCache.get(camera)).get();
		}
		return null;
	}

	public void shutdown() {
		executor.shutdownNow();
	}

	public void submitLoad(final Camera camera, ImageView imageView) {
		final CameraImageHandler handler = new CameraImageHandler(this, imageView, camera);
		try {
			executor.submit(new CameraImageLoadRunnable(this, camera, handler));
		} catch (RejectedExecutionException ignored) {}
	}

	public void displayImage(Camera camera, ImageView imageView) {
		viewCameras.put(imageView, camera);
		Bitmap bitmap = getCachedBitmap(camera);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(placeholder);
			submitLoad(camera, imageView);
		}
	}

	final Bitmap loadBitmap(Camera cameraReference) {
		HttpFetcher httpFetcher = new HttpFetcher(cameraReference.user, cameraReference.password);
		MjpegInputStream mjis = new MjpegInputStream(httpFetcher.open(cameraReference.streamUrl));
		Bitmap bitmap = null;
		try {
			bitmap = mjis.nextBitmap();
			// If nextBitmap returns null, a reference to null is cached, and getCachedBitmap
			// reports a miss for that camera.
			bitmapCache.put(cameraReference, new SoftReference(bitmap));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream and the fetcher are closed on success and on IOException alike, so each
			// load opens its own connection.
			mjis.close();
			httpFetcher.shutdown();
		}
		return bitmap;
	}
}
