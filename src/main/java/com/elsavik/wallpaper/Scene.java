package com.elsavik.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Super class that represents a scene that the background is made up of.
 */
public abstract class Scene {

	public static final int WRAP_CONTENT = 1;
	public static final int FILL_PARENT = 2;

	public static final String PROP_SCENE_NUM = "scene_num";
	public static final String PROP_NAME = "name";

	/*
	 * Background images should rotate to similuate a scrolling background
	 */
	public static final int SCENE_ROTATE = 0;

	protected BitmapFactory.Options mOptions;
	protected int mHeight;
	protected int mWidth;

	/*
	 * Some scenes run until the end of the effect and then ping the background,
	 * other scenes run indefinately.
	 */
	protected boolean mEnd = false;

	/**
	 * Records every decoded bitmap so that recycleImages can free them all together.
	 */
	private List<Bitmap> mImages = null;
	protected Context mContext;
	protected Paint mPaint;

	/*
	 * Pool of bitmaps currently in use and available for re use.<br> (Honeycomb
	 * >= API 11)
	 */
	protected HashSet<SoftReference<Bitmap>> mReusableBitmaps;

	/*
	 * Memory Cache of bitmaps currently in use and available for re use.
	 */
	protected LruCache<String, Bitmap> mMemoryCache;

	/**
	 * This constructor leaves the options, image list, paint and cache null. A subclass using it
	 * must not call the decode or cache helpers.
	 */
	protected Scene() {

	}
	
	protected Scene(Context context) {

		this.mContext = context;

		this.mOptions = new BitmapFactory.Options();

		mImages = new ArrayList<Bitmap>();

		mPaint = new Paint();
		mPaint.setFilterBitmap(true);

		// Get the most memory, in KB, that this app may use; exceeding this amount will throw an
		// OOM exception.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// The reuse set exists only on Honeycomb and above. Elsewhere it stays null and
		// getBitmapFromReusableSet returns null.
		if (Utils.hasHoneycomb()) {
			mReusableBitmaps = new HashSet<SoftReference<Bitmap>>();
		}

		// The cache size is in KB, not entries. A 64 MB heap gives 65536 KB / 8 = 8192 KB.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			// A 1000x1000 ARGB_8888 bitmap has 4000 row bytes, so it weighs 4000 * 1000 / 1024 =
			// 3906 KB. Anything under 1 KB weighs 0.
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Entries that leave the cache are wrapped in soft references, so the GC can still
				// reclaim them while they wait for reuse.
				if (Utils.hasHoneycomb()) {
					// The removed entry is a recycling bitmap, add it to the
					// set.
					mReusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
				}
			}
		};
	}

	/**
	 * Must be called before any scaled decode, because the sample size divides the image size by
	 * these values.
	 */
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/*
	 * Some scenes run until the end of the effect and then ping the background,
	 * other scenes run indefinately.
	 */
	public void setToEndAnim() {
		mEnd = true;
	}

	/**
	 * Abstract method called whenever a touch screen event occurs so a scene
	 * can respond
	 * 
	 * @param event
	 */
	public abstract void onTouchEvent(MotionEvent event);

	public abstract void initialiseScene();

	public void drawLast(Canvas canvas, int height, int width, long gameTime) {
		draw(canvas, height, width, gameTime);
	}
	
	public abstract boolean draw(Canvas canvas, int height, int width,
			long gameTime);

	public abstract boolean fadeInAtStart();

	public void removeScene() {
		recycleImages();
	}

	/**
	 * This is a bounds-only pass, and it reads from the descriptor. The real decode needs a stream
	 * of its own, together with the returned options.
	 */
	protected BitmapFactory.Options getBitmapOptionsFromStream(
			FileDescriptor fd, boolean bWidth) {
		InputStream is = new FileInputStream(fd);

		mOptions.inTargetDensity = 0;
		mOptions.inScaled = false;
		mOptions.inSampleSize = 1;
		mOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(is, null, mOptions);

		// Only shrinks, never enlarges. A 2048 px image at 720 gives round(2.84) = 3, which the
		// decoder rounds down to the power of two 2.
		if (bWidth) {
			if (mOptions.outWidth > mWidth) {
				mOptions.inSampleSize = Math
						.round((float) mOptions.outWidth / mWidth);
			}
		} else {
			if (mOptions.outHeight > mHeight) {
				mOptions.inSampleSize = Math
						.round((float) mOptions.outHeight / mHeight);
			}
		}

		return mOptions;
	}

	protected Bitmap getBitmapStreamUsingPreviousSettings(InputStream is,
			BitmapFactory.Options options) {
		mOptions.inJustDecodeBounds = false;

		Bitmap b = BitmapFactory.decodeStream(is, null, options);

		mImages.add(b);

		return b;
	}

	/**
	 * Two passes share mOptions: bounds first, then the real decode. The decode helpers share this
	 * one object, so their calls must not overlap.
	 */
	protected Bitmap getScaledImageFromFile(String filename, boolean bWidth) {

		mOptions.inTargetDensity = 0;
		mOptions.inScaled = false;
		mOptions.inSampleSize = 1;
		mOptions.inJustDecodeBounds = true;
		// Only this file path sets the config and dither. The resource path keeps whatever values
		// an earlier file decode left behind.
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mOptions.inDither = false;

		BitmapFactory.decodeFile(filename, mOptions);

		if (bWidth) {
			if (mOptions.outWidth > mWidth) {
				mOptions.inSampleSize = Math
						.round((float) mOptions.outWidth / mWidth);
			}
		} else {
			if (mOptions.outHeight > mHeight) {
				mOptions.inSampleSize = Math
						.round((float) mOptions.outHeight / mHeight);
			}
		}

		return getBitmapFileUsingPreviousSettings(filename);
	}

	protected Bitmap getBitmapFileUsingPreviousSettings(String filename) {

		mOptions.inJustDecodeBounds = false;

		// inBitmap reuse needs API 11, so older devices always allocate a new bitmap.
		if (Utils.hasHoneycomb()) {
			addInBitmapOptions(mOptions);
		}
		
		Bitmap b = BitmapFactory.decodeFile(filename, mOptions);
		mOptions.inBitmap = null;
		mImages.add(b);

		return b;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addInBitmapOptions(BitmapFactory.Options options) {
		// inBitmap only works with mutable bitmaps so force the decoder to
		// return mutable bitmaps.
		options.inMutable = true;

		// Try and find a bitmap to use for inBitmap
		Bitmap inBitmap = getBitmapFromReusableSet(options);
		if (inBitmap != null) {
			options.inBitmap = inBitmap;
		}
	}

	/**
	 * Get a bitmap from the reusable set if one is available. The bitmap will
	 * be removed from the reusable set.
	 * 
	 * @param options
	 *            BitmapFactory.Options with out* options populated (e.g. by
	 *            calling inJustDecodeBounds on the BitmapFactory.Options first)
	 * @return Bitmap reference or null
	 */
	protected Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
		Bitmap bitmap = null;

		if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
			final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps
					.iterator();
			Bitmap item;

			while (iterator.hasNext()) {
				item = iterator.next().get();

				// Cleared references and immutable bitmaps are dropped, because they can never be
				// reused.
				if (null != item && item.isMutable()) {
					// Check to see it the item can be used for inBitmap
					if (canUseForInBitmap(item, options)) {
						bitmap = item;

						// Remove from reusable set so it can't be used again
						iterator.remove();
						break;
					}
				} else {
					// Remove from the set if the reference has been cleared.
					iterator.remove();
				}
			}
		}

		return bitmap;
	}

	/**
	 * Based on a Bitmap a candidate inBitmap and a set of options in
	 * BitmapFactory.Options, this method determines if the bitmap can be used
	 * for inBitmap.
	 * 
	 * @param candidate
	 *            Bitmap to check
	 * @param targetOptions
	 *            Options that have the out* value populated (i.e. after
	 *            BitmapFactory.decode* has been called)
	 * @return true if <code>candidate</code> can be used for inBitmap re-use
	 *         with
	 *         <code>targetOptions</code>
	 */
	private static boolean canUseForInBitmap(Bitmap candidate,
			BitmapFactory.Options targetOptions) {
		// The dimensions must match exactly
		int width = targetOptions.outWidth / targetOptions.inSampleSize;
		// Needs an exact size match. A 2048x1536 image with sample size 2 needs a 1024x768
		// candidate.
		int height = targetOptions.outHeight / targetOptions.inSampleSize;

		return candidate.getWidth() == width && candidate.getHeight() == height;
	}

	protected Bitmap getScaledImage(int drawable, boolean bWidth) {

		mOptions.inTargetDensity = 0;
		mOptions.inScaled = false;
		mOptions.inSampleSize = 1;
		mOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(mContext.getResources(), drawable,
				mOptions);

		if (bWidth) {
			if (mOptions.outWidth > mWidth) {
				mOptions.inSampleSize = Math
						.round((float) mOptions.outWidth / mWidth);
			}
		} else {
			if (mOptions.outHeight > mHeight) {
				mOptions.inSampleSize = Math
						.round((float) mOptions.outHeight / mHeight);
			}
		}

		return getBitmapUsingPreviousSettings(drawable);

	}

	protected Bitmap getBitmapUsingPreviousSettings(int drawable) {

		mOptions.inJustDecodeBounds = false;

		if (Utils.hasHoneycomb()) {
			addInBitmapOptions(mOptions);
		}

		Bitmap b = BitmapFactory.decodeResource(mContext.getResources(),
				drawable, mOptions);
		mOptions.inBitmap = null;
		mImages.add(b);

		return b;
	}

	/**
	 * API >= 8 to cache bitmaps
	 * 
	 * @param key
	 * @param bitmap
	 */
	protected void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is never replaced, so adding a key twice does not push the old bitmap
		// into the reuse set.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * API >= 8 to get cached bitmaps
	 * 
	 * @param key
	 * @return the cached bitmap or null
	 */
	protected Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	protected void recycleImages() {

		if (mImages != null) {

			// Decode failures leave null entries in the list, which are skipped here.
			for (Bitmap bitmap : mImages) {
				if (bitmap != null)
					bitmap.recycle();
			}

			mImages.clear();
		}
	}

	/**
	 * Reset the Scene, allows restarting of a scene.
	 */
	public abstract void reset();

	public abstract boolean saveBackgroundForEffect();

	public abstract long drawEffect(Canvas overlay, int height, int width,
			long gameTime);

	public abstract boolean clearBetweenFrames();

}
