/*
 * Stand-in for Google Analytics v2's EasyTracker (see GoogleAnalytics): it logs the activity
 * starts and stops it is told of.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static EasyTracker sInstance;

	public static synchronized EasyTracker getInstance() {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void activityStart(Activity activity) {
		Log.i(GAServiceManager.LOG_TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(GAServiceManager.LOG_TAG, "activityStop " + activity.getClass().getName());
	}
}
