/*
 * Holds a static check of the running platform's API level.
 */
package com.elsavik.wallpaper;

import android.os.Build;

public class Utils {

	/**
	 * True from API 11, where bitmaps can be decoded into a reused bitmap.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
