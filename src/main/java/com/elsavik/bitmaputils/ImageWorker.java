/*
 * Loads images into ImageViews through a memory cache keyed by String.valueOf of the data. A hit
 * is set on the view straight away. A miss starts an AsyncTask that runs the subclass's
 * processBitmap off the main thread, stores the result, and sets it on the view if the view still
 * exists. Subclasses reach the same cache through getImageCache.
 */
package com.elsavik.bitmaputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads images into ImageViews. A bitmap already in the cache is shown at once; otherwise
 * processBitmap makes it on a background thread, it is cached, and it is shown on the main thread.
 */
public abstract class ImageWorker {

	private final ImageCache mImageCache = new ImageCache();

	protected ImageWorker(Context context) {
	}

	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		// Keys come from String.valueOf, so two data objects with the same text share one cache
		// entry.
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new BitmapWorkerTask(imageView).execute(data);
		}
	}

	/**
	 * Makes the bitmap for the data on a background thread; null when it can't.
	 */
	protected abstract Bitmap processBitmap(Object data);

	protected ImageCache getImageCache() {
		return mImageCache;
	}

	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
		/**
		 * Held weakly so a pending task does not keep a closed view alive; the view may be gone by
		 * the time onPostExecute runs.
		 */
		private final WeakReference<ImageView> mImageViewReference;

		BitmapWorkerTask(ImageView imageView) {
			mImageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = processBitmap(params[0]);
			// Caching happens on the background thread. addBitmapToCache drops a null result, so a
			// failed load is tried again on the next request.
			mImageCache.addBitmapToCache(String.valueOf(params[0]), bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = mImageViewReference.get();
			if (bitmap != null && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
