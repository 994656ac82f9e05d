// Stand-in for the Google Analytics v2 Tracker (no registry serves it): each hit is written to
// the Android log under the tag "GoogleAnalytics", so a run sees what the app sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public static final String TAG = "GoogleAnalytics";
	private final String mPropertyId;

	Tracker(String propertyId) {
		mPropertyId = propertyId;
	}

	public void sendEvent(String category, String action, String label, long value) {
		Log.i(TAG, mPropertyId + " event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void sendException(String description, boolean fatal) {
		Log.i(TAG, mPropertyId + " exception fatal=" + fatal + " " + description);
	}
}
