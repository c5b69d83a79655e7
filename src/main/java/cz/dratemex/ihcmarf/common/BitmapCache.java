/*
 * Caches bitmaps in memory for Volley's image loader, limited by bytes: each entry counts as its
 * row bytes times its height, and the least recently used bitmaps are evicted first.
 */
package cz.dratemex.ihcmarf.common;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/**
	 * maxSize is therefore a byte budget.
	 */
	public BitmapCache(int maxSize) {
		super(maxSize);
	}

	// Returns the size of the bitmap
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getRowBytes()*bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String key) {
		return get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		put(key, bitmap);
	}
}
