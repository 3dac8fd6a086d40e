/*
 * Stand-in for Google Analytics v2's GAServiceManager (see GoogleAnalytics): it keeps the queued
 * hits, and dispatch writes each one to the log and empties the queue.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GAServiceManager {

	static final String LOG_TAG = "GAV2";

	private static GAServiceManager sInstance;

	private final List<String> mHits = new ArrayList<String>();

	public static synchronized GAServiceManager getInstance() {
		if (sInstance == null) {
			sInstance = new GAServiceManager();
		}
		return sInstance;
	}

	synchronized void queue(String hit) {
		Log.i(LOG_TAG, "Queued " + hit);
		mHits.add(hit);
	}

	public synchronized void dispatch() {
		for (String hit : mHits) {
			Log.i(LOG_TAG, "Dispatched " + hit);
		}
		mHits.clear();
	}
}
