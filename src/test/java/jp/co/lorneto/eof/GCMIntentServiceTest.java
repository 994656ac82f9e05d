/*
 * Checks push handling through GCMIntentService: a first start registers and stores the id, and a
 * later start does not register again. A received message becomes a notification, and tapping it
 * launches MainActivity, which counts the launch with the message text.
 */
package jp.co.lorneto.eof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.net.URLEncoder;

import com.google.analytics.tracking.android.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the intent through the service as the system would, on the service's own looper. */
	private static void handle(Intent intent) {
		// The service handles intents on its own looper, read here by reflection, and idling that
		// looper runs the queued work.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create()
				.startCommand(0, 1).get();
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
	}

	@Test
	public void startRegistersOnceAndTheIdIsStored() {
		// With no stored id, starting the activity starts the registration service, and handling
		// that intent stores the id under PREFS.
		Robolectric.setupActivity(MainActivity.class);
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		handle(registration);
		assertNotNull(app.getSharedPreferences(AppConsts.PREFS, Context.MODE_PRIVATE)
				.getString(AppConsts.STORAGE_KEY_GCM_REGISTRATION_ID, null));

		// The second start finds the stored id and starts no service.
		Robolectric.setupActivity(MainActivity.class);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void messageBecomesNotificationWhoseTapCountsTheLaunch() throws Exception {
		String body = "Double drop rate & new cards until Sunday night";
		// Title and body are sent URL-encoded; the notification must show them decoded.
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", URLEncoder.encode("Event start", "UTF-8"))
				.putExtra("body", URLEncoder.encode(body, "UTF-8")));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Event start", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The saved intent behind the notification's content intent starts the activity; the event
		// carries the first 30 characters of the body.
		Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
		assertTrue(MainActivityTest.log(Tracker.TAG).contains("launch_from/gcm/" + body.substring(0, 30) + "/1"));
	}
}
