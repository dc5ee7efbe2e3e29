package com.android.mznote.ad.data;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.mznote.tool.RecordTrack;

/**
 * Process-wide bitmap cache. getInstance returns null until init runs and again after
 * clearInstance.
 */
public class ImageLoader {
	private static ImageLoader mImageLoader = null;
	public LruCache<String, Bitmap> mMemoryCache;

	private ImageLoader() {
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception.
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();

		// Use 1/6th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 6;
		RecordTrack.d("maxMemory=" + maxMemory + " cacheSize=" + cacheSize);

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than
				// number of items.
				int rowbytes = bitmap.getRowBytes();
				int height = bitmap.getHeight();
				RecordTrack.d("sizeOf=" + bitmap + " rowBytes=" + rowbytes
						+ " height=" + height);
				// For example, 480 rows of 1920 bytes count as 921600.
				return rowbytes * height;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				RecordTrack.d("entryRemoved oldValue=" + oldValue);
				// A bitmap is recycled whenever it leaves the cache, so no caller may keep drawing
				// it afterwards.
				oldValue.recycle();
			}
		};
	}

	public static ImageLoader getInstance() {
		return mImageLoader;
	}

	public static void init() {
		if (mImageLoader == null)
			mImageLoader = new ImageLoader();
	}

	public static void clearInstance() {
		if (mImageLoader != null) {
			// After this, an instance someone still holds returns null from get and ignores puts
			// instead of throwing.
			mImageLoader.mMemoryCache = null;
			mImageLoader = null;
		}
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing key is never overwritten. This also avoids the replacement path that would
		// recycle the bitmap already stored.
		if (getBitmapFromMemoryCache(key) == null && mMemoryCache != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		if (mMemoryCache == null)
			return null;
		return mMemoryCache.get(key);
	}
}
