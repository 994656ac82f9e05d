// Stand-in for the Google Analytics v2 tracker library (no registry serves it): one tracker per
// property id; each hit goes to the Android log instead of the network.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;
	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public synchronized Tracker getTracker(String propertyId) {
		Tracker tracker = mTrackers.get(propertyId);
		if (tracker == null) {
			tracker = new Tracker(propertyId);
			mTrackers.put(propertyId, tracker);
		}
		return tracker;
	}
}
