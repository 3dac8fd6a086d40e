/*
 * Decodes an image file in two passes. The first reads only its bounds, to choose a sample size;
 * the second reads the pixels at that size.
 */
package com.elsavik.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files sampled down towards a requested size.
 */
public class ImageResizer {

	/**
	 * Decodes the file with the largest sample size that still keeps both sides at least the
	 * requested size; the decoder rounds the sample size down to a power of two. The cache is the
	 * caller's and is not changed here.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth,
			int reqHeight, ImageCache cache) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decoder fills outWidth and outHeight and returns no
		// bitmap, and calculateInSampleSize reads those two fields.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// The same options object is reused, so the bounds flag must be cleared here, or the
		// second decode would again return no pixels.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * A 1000x600 image asked for at 300x200 gives min(3, 3) = 3. A size of 0 or less keeps the
	 * full image.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		if (reqWidth <= 0 || reqHeight <= 0) {
			return 1;
		}
		// Integer division rounds each ratio down. A 200x100 image asked for at 300x200 gives
		// min(0, 0), which is raised to 1.
		return Math.max(1, Math.min(options.outWidth / reqWidth, options.outHeight / reqHeight));
	}
}
