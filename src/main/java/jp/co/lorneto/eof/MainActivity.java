/*
 * Sets up the game's main screen: onCreate builds analytics, evaluation reporting, the app
 * relation, the Noah SDK manager, a bounded back history, tutorial resume and the splash overlay,
 * then loads the first page into a JavaScript-enabled WebView. From then on, GameWebViewClient
 * drives the flow: every finished page feeds the history, the stored tutorial URL and the
 * evaluation data, and moves the splash from ready to game. Back walks the history before leaving
 * the activity, and pause, resume and destroy pass on to evaluation timing, Noah and the WebView.
 * storage, session, requestURI, DisphwRate and enableConnectivity are inherited, not declared
 * here.
 */
package jp.co.lorneto.eof;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import jp.co.lorneto.crossborder.lib.AppUtil;
import jp.co.lorneto.crossborder.lib.HistoryStack;
import jp.co.lorneto.eof.lib.Analytics;
import jp.co.lorneto.eof.lib.NoahManager;
import jp.noahapps.sdk.Noah;

/**
 * 起動画面とゲームのWebViewを表示し、アプリの各クラスをつなぐ。
 */
public class MainActivity extends BaseActivity {

	/**
	 * Limit handed to HistoryStack; it bounds how many earlier URLs the back button can return to.
	 */
	private static final int HISTORY_MAX = 20;

	/**
	 * These fields are package-private, so MainActivityTest reads webView, splash, noah and
	 * requestURI directly.
	 */
	WebView webView;
	Analytics analytics;
	EvaluationDataManager evaluation;
	RelationApp relationApp;
	NoahManager noah;
	HistoryStack history;
	SkipTutorial skipTutorial;
	SplashManager splash;
	private ViewGroup banner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		analytics = new Analytics(AppConsts.TRACKING_PROPERTY_ID, getApplicationContext());
		evaluation = new EvaluationDataManager(this, AppConsts.EVALUATION_PREFS, analytics);
		// Reports the previous run's end state and lifetime at start, unless AppConsts turns it
		// off.
		if (!AppConsts.DISABLE_SEND_EVALUATION_DATA) {
			evaluation.sendEvaluationData();
		}
		// A launch from a tapped push notification is counted together with the message text;
		// GCMIntentServiceTest expects its first 30 characters in the event.
		if (getIntent().getBooleanExtra(GCMIntentService.LAUNCH_FROM_GCM, false)) {
			analytics.sendLaunchFromEvent(getIntent().getStringExtra(GCMIntentService.GCM_MESSAGE));
		}
		// Registration runs only while no registration id is stored, so a start after a stored id
		// starts no registration service.
		if (storage.getLocalStorageString(AppConsts.STORAGE_KEY_GCM_REGISTRATION_ID) == null) {
			GCMRegistrar.register(this, AppConsts.SENDER_ID);
		}

		relationApp = new RelationApp(this, getPackageName(), storageAppjoinLocal, storageAppjoinShare);
		noah = new NoahManager(this);
		// The listeners are set before connect() so that the SDK's callbacks already reach the
		// manager.
		Noah.setOnConnectedListener(noah);
		Noah.setOnCommittedListener(noah);
		Noah.setOnGUIDListener(noah);
		noah.connect();

		history = new HistoryStack(HISTORY_MAX);
		skipTutorial = new SkipTutorial(this);
		banner = findViewById(R.id.Banner);

		webView = findViewById(R.id.game_wv);
		// Script is enabled before the first loadUrl, so every game page runs with it.
		webView.getSettings().setJavaScriptEnabled(true);
		AppUtil.initWebViewCoreThread(webView);
		webView.setWebViewClient(new GameWebViewClient());

		ImageView startMsg = findViewById(R.id.startMsg);
		// The anonymous subclass gives SplashManager its hooks into this screen: full screen hides
		// the WebView under the splash, default screen shows it again, a touch on the splash loads
		// the tutorial or migration page, and it can ask whether the user is registered or the
		// game view is visible.
		splash = new SplashManager(this, DisphwRate, new Handler(Looper.getMainLooper()),
				findViewById(R.id.FrameLayoutLoading), findViewById(R.id.main),
				startMsg, findViewById(R.id.changeMsg),
				findViewById(R.id.progressBar1), (AnimationDrawable) startMsg.getBackground()) {

			protected void fullScreen() {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				webView.setVisibility(View.INVISIBLE);
			}

			protected void dfltScreen() {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				webView.setVisibility(View.VISIBLE);
			}

			protected void loadTopTutorial() {
				webView.loadUrl(requestURI.get("viewTopTutorial"));
			}

			protected void loadMigration() {
				webView.loadUrl(requestURI.get("viewMigration"));
			}

			protected boolean isRegisteredUser() {
				return session.registeredUser();
			}

			protected boolean isGameViewVisible() {
				return webView.getVisibility() == View.VISIBLE;
			}
		};
		splash.make();

		// For a stored user, the id goes to evaluation and to Noah as its GUID, and the splash is
		// told the game comes next before any page has finished.
		if (session.registeredUser()) {
			evaluation.setUserID(session.getUserId());
			noah.setGUID(session.getUserId());
			splash.setOnGame();
		}

		loadFirstPage();
	}

	/**
	 * Offline, no URL is loaded: Retry calls this method again, with a fresh connectivity check
	 * each time, and Cancel finishes the activity. Online, it loads a stored tutorial URL if
	 * SkipTutorial has one, else the top page.
	 */
	private void loadFirstPage() {
		if (!enableConnectivity()) {
			new AlertDialog.Builder(this).setMessage(R.string.NetworkErrorMessage)
					.setPositiveButton(R.string.NetworkErrorRetry, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadFirstPage();
						}
					})
					.setNegativeButton(R.string.NetworkErrorCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			return;
		}
		String tutorialUrl = skipTutorial.getUrlIfItsTutorial();
		webView.loadUrl(tutorialUrl != null ? tutorialUrl : requestURI.get("viewTopPage"));
	}

	/**
	 * Routes every navigation and page end of the game WebView through this activity's helpers.
	 */
	private class GameWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.matches(AppConsts.ENABLE_SCHEME)) {
				analytics.sendInviteEvent(url);
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, R.string.AppNotInstalled, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Every finished URL is recorded in the history, the tutorial store and the evaluation
			// data before the splash is looked at.
			history.add(url);
			skipTutorial.storeUrl(url);
			evaluation.addPageData(url);
			if (url.equals(requestURI.get("viewSessionExpired"))) {
				splash.setSessionErr();
			}
			// The first finished page while the splash is up makes it ready, after passing a
			// registered user's id to relationApp. A later page while the splash is still up, such
			// as the tutorial loaded by a touch, switches to the game and closes the splash.
			if (splash.isShowing() && !splash.isReady()) {
				if (session.registeredUser()) {
					relationApp.setMyAppUsrId(session.getUserId());
				}
				splash.setReady();
			} else if (splash.isShowing()) {
				splash.setOnGame();
				splash.finish(false);
			}
			// Called on every page; MainActivityTest shows the same single ad view is kept across
			// pages.
			noah.showBanner(banner);
		}
	}

	@Override
	public void onBackPressed() {
		// fetch gives the previous URL or null once none is left. After the top page and mypage,
		// the first back loads the top page and the second finishes the activity.
		String url = history.fetch();
		if (url == null) {
			super.onBackPressed();
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		evaluation.setLifeTime();
		noah.onPause();
		// The WebView's script and core thread are paused only when Noah says so; the test shows
		// the first pause keeps it running. Resume always restarts both.
		if (noah.isPauseWebView()) {
			AppUtil.pauseWebViewJs(webView);
			AppUtil.pauseWebViewCoreThread(webView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		evaluation.setResumeTime();
		AppUtil.resumeWebViewJs(webView);
		AppUtil.resumeWebViewCoreThread(webView);
	}

	@Override
	protected void onDestroy() {
		// End data is recorded before super.onDestroy, and the splash bitmap is released here.
		evaluation.setEndData();
		splash.destroyBitmap();
		super.onDestroy();
	}
}
