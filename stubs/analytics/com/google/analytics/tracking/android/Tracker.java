/*
 * Stand-in for Google Analytics v2's Tracker (see GoogleAnalytics): events are queued with
 * GAServiceManager until it dispatches them.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		GAServiceManager.getInstance().queue(
				mTrackingId + " event " + category + "/" + action + "/" + label + "/" + value);
	}
}
