// Stand-in for the Noah offer-wall SDK (an ad SDK no registry serves): connect, commit and
// setGUID succeed at once and call back the registered listeners with 900 (success); it has no
// offers and no banner to show, so the offer and banner flags are false. Calls go to the Android
// log under the tag "Noah".
package jp.noahapps.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public final class Noah {

	public interface OnConnectedListener {
		void onConnect(int code);
	}

	public interface OnCommittedListener {
		void onCommit(int code, String operator);
	}

	public interface OnGUIDListener {
		void onGUID(int code);
	}

	public interface OnBannerListener {
		void onBanner(int code);
	}

	private static final String TAG = "Noah";
	private static final int SUCCESS = 900;
	private static boolean sConnected = false;
	private static OnConnectedListener sConnectedListener;
	private static OnCommittedListener sCommittedListener;
	private static OnGUIDListener sGUIDListener;

	private Noah() {
	}

	public static void setOnConnectedListener(OnConnectedListener listener) {
		sConnectedListener = listener;
	}

	public static void setOnCommittedListener(OnCommittedListener listener) {
		sCommittedListener = listener;
	}

	public static void setOnGUIDListener(OnGUIDListener listener) {
		sGUIDListener = listener;
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void connect(Activity activity, String appId, String secretKey, int mode) {
		Log.i(TAG, "connect " + appId);
		sConnected = true;
		if (sConnectedListener != null) {
			sConnectedListener.onConnect(SUCCESS);
		}
	}

	public static boolean isConnect() {
		return sConnected;
	}

	public static void commit(String actionId) {
		Log.i(TAG, "commit " + actionId);
		if (sCommittedListener != null) {
			sCommittedListener.onCommit(SUCCESS, actionId);
		}
	}

	public static void setGUID(String guid) {
		Log.i(TAG, "setGUID " + guid);
		if (sGUIDListener != null) {
			sGUIDListener.onGUID(SUCCESS);
		}
	}

	public static boolean getOfferFlag() {
		return false;
	}

	public static boolean getBannerFlag() {
		return false;
	}

	public static View getBanner(int size) {
		return null;
	}

	public static void startOfferActivity(String guid, int mode) {
		Log.i(TAG, "startOfferActivity " + guid);
	}

	public static void closeBanner() {
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}
}
