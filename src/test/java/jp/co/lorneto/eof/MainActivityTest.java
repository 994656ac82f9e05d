/*
 * Drives MainActivity under Robolectric: splash state at start, new-user touches leading to
 * tutorial or migration, registered users, tutorial resume, back navigation, the offline dialog,
 * invite links and the Noah offer wall and banner. The WebView loads nothing here, so tests finish
 * pages by calling the client themselves and read the last requested URL from the shadow. log()
 * gathers shadow log messages for a tag and is also used by the other test classes.
 */
package jp.co.lorneto.eof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;


import com.google.analytics.tracking.android.Tracker;

import jp.co.lorneto.crossborder.lib.GameLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	/**
	 * The top-page URL that requestURI resolves in this test setup; URL("/") gives the same.
	 */
	static final String TOP = "http://game-server.example/";

	/**
	 * Calls onPageFinished directly, then idles the main looper so work posted by the splash runs.
	 */
	static void finishPage(MainActivity activity, String url) {
		shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String lastUrl(MainActivity activity) {
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	static String log(String tag) {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}

	/**
	 * One ACTION_DOWN at x 10 and the given y is enough for the splash to react.
	 */
	private static void touch(View view, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The splash view is the first child of the FrameLayoutLoading layout.
	 */
	private static GameLoadingView splashView(MainActivity activity) {
		return (GameLoadingView) ((LinearLayout) activity.findViewById(R.id.FrameLayoutLoading)).getChildAt(0);
	}

	private static boolean isFullScreen(MainActivity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void startShowsSplashAndLoadsTopPage() {
		// At start the splash image is loaded, the progress bar shows, the WebView is hidden under
		// full screen, and the top page is requested.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(splashView(activity).isDrawableOk());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.INVISIBLE, activity.webView.getVisibility());
		assertTrue(isFullScreen(activity));
		assertEquals(TOP, lastUrl(activity));
		assertEquals(TOP, activity.URL("/"));
	}

	@Test
	public void newUserSeesStartMessagesAndTouchLoadsTutorialThenGame() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		finishPage(activity, TOP);
		ImageView startMsg = activity.findViewById(R.id.startMsg);
		ImageView changeMsg = activity.findViewById(R.id.changeMsg);
		assertEquals(View.VISIBLE, startMsg.getVisibility());
		assertEquals(R.drawable.newgame, shadowOf(startMsg.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, changeMsg.getVisibility());
		assertEquals(R.drawable.data_takingover, shadowOf(changeMsg.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());

		// A touch one pixel above changeMsg's top hits the new-game message and loads the
		// tutorial; a touch at its top loads migration instead.
		touch(splashView(activity), changeMsg.getTop() - 1);
		assertEquals("http://game-server.example/tutorial/", lastUrl(activity));
		assertEquals(View.INVISIBLE, startMsg.getVisibility());

		// The tutorial page finishing while the splash is up shows the WebView, hides the main
		// layout, clears full screen and closes the splash.
		finishPage(activity, "http://game-server.example/tutorial/");
		assertEquals(View.VISIBLE, activity.webView.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main).getVisibility());
		assertFalse(isFullScreen(activity));
		assertFalse(activity.splash.isShowing());
	}

	@Test
	public void touchOnDataTakeoverLoadsMigration() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		finishPage(activity, TOP);
		touch(splashView(activity), activity.findViewById(R.id.changeMsg).getTop());
		assertEquals("https://game-server.example/android/login_id/migration/", lastUrl(activity));
		// Entries of requestURI mix http and https paths on the same host.
		assertEquals("https://game-server.example/android/set_cookie", activity.requestURI.get("viewSetCookie"));
		assertEquals("https://game-server.example/coin/purchase", activity.requestURI.get("viewPurchase"));
	}

	@Test
	public void registeredUserStartScreenClosesByItself() {
		// A stored session makes the first finished page close the splash without any touch.
		RelationAppTest.storeSession("1234");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		finishPage(activity, TOP);
		assertEquals(View.VISIBLE, activity.webView.getVisibility());
		assertFalse(activity.splash.isShowing());
	}

	@Test
	public void tutorialPageIsLoadedAtNextStart() {
		MainActivity first = Robolectric.setupActivity(MainActivity.class);
		finishPage(first, TOP);
		// A tutorial URL finished in one run is loaded first in the next run instead of the top
		// page.
		finishPage(first, "http://game-server.example/tutorial/?tutorial_id=3");
		MainActivity next = Robolectric.setupActivity(MainActivity.class);
		assertEquals("http://game-server.example/tutorial/?tutorial_id=3", lastUrl(next));
	}

	@Test
	public void backWalksHistoryThenLeaves() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		finishPage(activity, TOP);
		finishPage(activity, "http://game-server.example/mypage");
		activity.onBackPressed();
		assertEquals(TOP, lastUrl(activity));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkShowsDialogWithRetryAndCancel() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network counts as offline; the saved network is put back before Retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.NetworkErrorMessage), shadowOf(dialog).getMessage());
		// While the dialog is up no URL has been requested.
		assertNull(lastUrl(activity));

		shadowOf(cm).setActiveNetworkInfo(network);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TOP, lastUrl(activity));

		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.setupActivity(MainActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(offline.isFinishing());
	}

	@Test
	public void inviteLinkIsTrackedAndHandedToItsApp() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		WebViewClient client = shadowOf(activity.webView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "line://msg/text/hello"));
		assertTrue(log(Tracker.TAG).contains("invite/touch/line/1"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("line://msg/text/hello", view.getDataString());

		// With activity checking on, a URL no activity resolves makes startActivity throw, and the
		// activity shows the not-installed toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(activity.webView, "twitter://post?message=hi");
		assertEquals(activity.getString(R.string.AppNotInstalled), ShadowToast.getTextOfLatestToast());

		// A plain http URL is loaded in the same WebView.
		client.shouldOverrideUrlLoading(activity.webView, "http://game-server.example/quest/");
		assertEquals("http://game-server.example/quest/", lastUrl(activity));
	}

	@Test
	public void offerWallAndBannerShowForRegisteredUserAndFirstPauseKeepsWebViewRunning() {
		RelationAppTest.storeSession("1234");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The stored user id becomes Noah's GUID during onCreate.
		assertTrue(log("Noah").contains("setGUID 1234"));
		activity.noah.connect();
		// A second connect still leaves exactly one commit of that id in the log.
		assertEquals(1, log("Noah").split("commit OFF_85752453f9dc6e93").length - 1);

		ViewGroup banner = activity.findViewById(R.id.Banner);
		finishPage(activity, TOP);
		// The banner gets one ad on the first page, and the same view stays after another page.
		assertEquals(1, banner.getChildCount());
		View ad = banner.getChildAt(0);
		finishPage(activity, "http://game-server.example/mypage");
		assertEquals(1, banner.getChildCount());
		assertSame(ad, banner.getChildAt(0));

		activity.noah.startOfferActivity();
		assertTrue(log("Noah").contains("startOfferActivity 1234"));
		// The first pause reaches Noah but leaves the WebView running; after a resume, the second
		// pause pauses it.
		controller.pause();
		assertTrue(log("Noah").contains("onPause"));
		assertFalse(shadowOf(activity.webView).wasOnPauseCalled());
		controller.resume().pause();
		assertTrue(shadowOf(activity.webView).wasOnPauseCalled());
	}
}
