/*
 * Checks which analytics events the app sends by reading the Android log through Robolectric's
 * ShadowLog, since the Tracker and AdStoreConnector stubs write each hit there. lastLog gives the
 * newest message for a tag, or null when that tag has none.
 */
package jp.co.lorneto.eof.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.analytics.tracking.android.Tracker;

import jp.co.lorneto.eof.AppConsts;
import jp.co.lorneto.eof.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class TrackingTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String lastLog(String tag) {
		int size = ShadowLog.getLogsForTag(tag).size();
		// The size is read first so that the last entry can be picked, and so that an empty log
		// gives null instead of throwing.
		return size == 0 ? null : ShadowLog.getLogsForTag(tag).get(size - 1).msg;
	}

	@Test
	public void inviteLabelsFollowTheLinksScheme() {
		Analytics analytics = new Analytics(AppConsts.TRACKING_PROPERTY_ID, context);
		String[][] cases = {{"line://msg/text/hi", "line"}, {"twitter://post?message=hi", "twitter"},
				{"kakaolink://send?msg=hi", "kakao"}, {"mailto:friend@example.com", "mail"}};
		for (String[] c : cases) {
			analytics.sendInviteEvent(c[0]);
			assertEquals(AppConsts.TRACKING_PROPERTY_ID + " event invite/touch/" + c[1] + "/1", lastLog(Tracker.TAG));
		}
		int sent = ShadowLog.getLogsForTag(Tracker.TAG).size();
		analytics.sendInviteEvent("fb://profile/1");
		assertEquals(sent, ShadowLog.getLogsForTag(Tracker.TAG).size());
	}

	@Test
	public void purchaseEventOnlyForKnownProductIds() {
		AdStoreManager.getInstance().sendPurchaseEvent(context, AdStoreManager.PRODUCT_ID_300);
		// AdStoreConnector logs "<package name> event <event id>", and PRODUCT_ID_300 must map to
		// event id "fal300".
		assertEquals(context.getPackageName() + " event fal300", lastLog("AdStore"));
		AdStoreManager.getInstance().sendPurchaseEvent(context, "coin7");
		// The unknown id "coin7" adds no entry, so the count stays at the single event logged in
		// this test.
		assertEquals(1, ShadowLog.getLogsForTag("AdStore").size());
	}
}
