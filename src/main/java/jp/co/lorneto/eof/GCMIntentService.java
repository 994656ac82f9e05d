/*
 * Handles Google Cloud Messaging callbacks. A new registration ID is saved into the app's main
 * preferences. Each incoming message becomes a status-bar notification that opens MainActivity.
 * The message title and body arrive URL-encoded in the intent extras and are decoded as UTF-8
 * before display.
 */
package jp.co.lorneto.eof;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.lorneto.crossborder.lib.Storage;

public class GCMIntentService extends GCMBaseIntentService {

	public final static String GCM_MESSAGE = "gcmMessage";
	public final static String LAUNCH_FROM_GCM = "launchFromGcm";

	protected GCMIntentService(String senderId) {
		super(senderId);
	}

	/**
	 * The framework creates services through a no-argument constructor, and this one supplies
	 * AppConsts.SENDER_ID.
	 */
	public GCMIntentService() {
		super(AppConsts.SENDER_ID);
	}

	@Override
	protected void onRegistered(final Context context, final String registrationId) {

		Storage storage = new Storage();
		storage.setLocalStorage(getSharedPreferences(AppConsts.PREFS, MODE_PRIVATE));
		// Stored in the same AppConsts.PREFS file that BaseActivity's main storage uses.
		storage.setLocalStorageString(AppConsts.STORAGE_KEY_GCM_REGISTRATION_ID, registrationId);
	}

	@Override
	protected void onUnregistered(final Context context, final String registrationId) {
	}

	@Override
	protected void onMessage(final Context context, final Intent intent) {

		Bundle msgExtras = intent.getExtras();
		String title = "";
		String body = "";

		// If decoding throws, the exception is printed and no notification is shown.
		try {

			title = URLDecoder.decode(msgExtras.getString("title"), "UTF-8");
			body = URLDecoder.decode(msgExtras.getString("body"), "UTF-8");

			showNotification(context, title, body);

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onError(final Context context, final String errorId) {
	}

	@SuppressWarnings("deprecation")
	private void showNotification(final Context context, final String title, final String detail) {

		Intent notificationIntent;
		PendingIntent pIntent;
		String tickerMsgLimit = "";

		notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra(LAUNCH_FROM_GCM, true);

		if (detail != null) {

			// Only the launch intent's extra is shortened: a 45-character body yields its first 30
			// characters, while the notification itself shows the full text.
			if (detail.length() > 30) {

				tickerMsgLimit = detail.substring(0, 30);

			} else {

				tickerMsgLimit = detail;
			}
		}

		notificationIntent.putExtra(GCM_MESSAGE, tickerMsgLimit);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras with those of the newest message.
		pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		int icon = R.drawable.icon;
		Notification notification = new Notification(icon, title, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, detail, pIntent);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed ID 0 makes each new notification replace the previous one, and
		// FLAG_AUTO_CANCEL dismisses it when tapped.
		notificationManager.notify(0, notification);
	}
}
