// Stand-in for the AdStore tracking SDK (an ad tracker no registry serves): an event is written to
// the Android log under the tag "AdStore" instead of being sent.
package jp.adstore.tracking.android;

import android.content.Context;
import android.util.Log;

public final class AdStoreConnector {

	private AdStoreConnector() {
	}

	public static void event(Context context, String eventId) {
		Log.i("AdStore", context.getPackageName() + " event " + eventId);
	}
}
