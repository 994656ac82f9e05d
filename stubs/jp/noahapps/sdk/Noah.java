// Stand-in for the Noah offer-wall SDK (an ad SDK no registry serves): connect, commit and
// setGUID succeed at once and call back the registered listeners with 900 (success). Once
// connected it has offers and a banner: the banner is one placeholder view for the connected
// activity (a solid colour with "AD" on it), and startOfferActivity stands for the SDK opening its
// own offer wall. Calls go to the Android log under the tag "Noah".
package jp.noahapps.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
	private static Activity sActivity;
	private static TextView sBanner;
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
		if (activity != sActivity) {
			sActivity = activity;
			sBanner = null;
		}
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
		return sConnected;
	}

	public static boolean getBannerFlag() {
		return sConnected;
	}

	public static View getBanner(int size) {
		if (sBanner == null && sActivity != null) {
			sBanner = new TextView(sActivity);
			sBanner.setText("AD");
			sBanner.setTextColor(Color.WHITE);
			sBanner.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0x9C));
			sBanner.setGravity(Gravity.CENTER);
		}
		return sBanner;
	}

	public static void startOfferActivity(String guid, int mode) {
		Log.i(TAG, "startOfferActivity " + guid);
	}

	public static void closeBanner() {
		if (sBanner != null && sBanner.getParent() != null) {
			((ViewGroup) sBanner.getParent()).removeView(sBanner);
		}
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}
}
