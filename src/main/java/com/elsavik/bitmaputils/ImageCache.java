/*
 * Holds loaded bitmaps in an LruCache sized in kilobytes. Once their total passes an eighth of the
 * heap, the least recently used ones are dropped.
 */
package com.elsavik.bitmaputils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of the bitmaps an ImageWorker has loaded, keyed by the data they were loaded from.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> mMemoryCache;

	public ImageCache() {
		// An eighth of the heap, counted in kilobytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each entry counts its pixel bytes in KB, the same unit as the cache size. A
				// 100x100 ARGB_8888 bitmap has 400-byte rows and counts 40000 / 1024 = 39.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * Null bitmaps are skipped, since LruCache rejects null values.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
}
