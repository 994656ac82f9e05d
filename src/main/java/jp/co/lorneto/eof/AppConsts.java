/*
 * Holds the app's constants: the server domain, API and WebView paths, storage key names, retry
 * counts and waits, splash image sets, URL patterns and purchase item ids. getFullPath turns a
 * path into a full URL, choosing https only for paths listed in https_request_paths and http for
 * all others. Path constants are reused inside the https and tap-blocking arrays, so changing a
 * path changes those lists too.
 */
package jp.co.lorneto.eof;

import java.util.Arrays;

/**
 * アプリケーションの設定に関する定数を書く。
 *
 *
 */
public class AppConsts {

	/*
	 * User Configuration
	 */
	public static final boolean DISABLE_SEND_EVALUATION_DATA = false;	// Disable情報送信機能OFFのときtrue
	public static final boolean DEBUG_MODE = false;						// Console表示のON/OFFを制御
	public static final boolean SKIP_INTRO = false;						// Intro.javaを素通りするかのフラグ
	public static final boolean DISABLE_SSL_CONNECTION = false;			// SSLを無効化する(debugモード時)

	/**
	 * Host part of every URL built by getFullPath; it carries no scheme and no port.
	 */
	public static final String DOMAIN = "game-server.example";	// 対象ドメイン

	/**
	 * API paths are joined to DOMAIN as they stand, so each must start with a slash.
	 */
	public static final String API_PATH__LOGIN = "/api/android/login";					//ログイン
	public static final String API_PATH__CHECK_UNIQUE = "/api/android/check_unique";	// 端末の他アカウント(DeviceUUID)
	public static final String API_PATH__ACTIVATE = "/api/android/activate";			// 本登録 (migrationからの遷移や端末変更時の
	public static final String API_PATH__KIZUNA_CHECK = "/api/collabo/make_link";

	public static final String API_PATH__ROOTED_DEVICE_LOGGING = "/api/android/logging";
	public static final String API_PATH__REGISTER_REFERRER = "/api/android/register_referrer";// referrer情報を送信

	public static final String API_PATH__PURCHASE_START = "/api/android/purchase/start";
	public static final String API_PATH__PURCHASE_EXECUTE = "/api/android/purchase/execute";

	public static final String API_PATH__MIGRATED = "/api/android/migrated";

	/**
	 * WebView paths mix forms with and without a trailing slash, and each must be used exactly as
	 * written to match the lists below.
	 */
	public static final String WEBVIEW_PATH__REGISTER_NEW = "/android/new_game";	// 新規ユーザー登録画面
	public static final String WEBVIEW_PATH__REGISTERED = "/android/registered";	// 新規ユーザー登録完了画面
	public static final String WEBVIEW_PATH__SET_COOKIE = "/android/set_cookie";	// migrateしたユーザー用 cookie set_cookie
	public static final String WEBVIEW_PATH__SESSION_EXPIRED = "/android/session_expired";

	public static final String WEBVIEW_PATH__TOP_PAGE = "/";	// ゲームトップ画面
	public static final String WEBVIEW_PATH__WISHLIST = "/wishlist/";
	public static final String WEBVIEW_PATH__HELP = "/help/";		//weviewヘルプ
	public static final String WEBVIEW_PATH__CARD = "/card/list";	//手札一覧
	public static final String WEBVIEW_PATH__DECK = "/deck/list";	//デッキ一覧
	public static final String WEBVIEW_PATH__ITEM = "/item/list";	//アイテム一覧
	public static final String WEBVIEW_PATH__TREASURE = "/treasure/list";	//宝箱
	public static final String WEBVIEW_PATH__FRIEND = "/friend/list";	// フレンド一覧
	public static final String WEBVIEW_PATH__FRIEND_CHEER_LIST = "/friend/cheer_list";	// フレンドできるフレンド一覧
	public static final String WEBVIEW_PATH__BATTLE = "/battle/";
	public static final String WEBVIEW_PATH__QUEST = "/quest/";
	public static final String WEBVIEW_PATH__COMMUNITY = "/community/";
	public static final String WEBVIEW_PATH__SHOP = "/shop/";
	public static final String WEBVIEW_PATH__BAZAAR = "/bazaar/";		//バザー・マッチング
	public static final String WEBVIEW_PATH__GUILD = "/guild/";
	public static final String WEBVIEW_PATH__PRESENT = "/present/";
	public static final String WEBVIEW_PATH__GACHA = "/gacha/";			//ガチャ
	public static final String WEBVIEW_PATH__BOOK = "/book/";			//図鑑
	public static final String WEBVIEW_PATH__UPGRADE = "/upgrade/";		//強化
	public static final String WEBVIEW_PATH__PURCHASE = "/coin/purchase";	// 購入画面
	public static final String WEBVIEW_PATH__PURCHASE_LOG = "/coin/purchase_log";	// 購入履歴
	public static final String WEBVIEW_PATH__MIGRATION = "/android/login_id/migration/";	// migration Home画面
	/**
	 * These paths include a query string, so getFullPath only matches them when given that exact
	 * query.
	 */
	public static final String WEBVIEW_PATH__SPECIAL_CMT = "/android/setting/information?page=special_cmt";	// 特定商取引法
	public static final String WEBVIEW_PATH__TERM_OF_COIN = "/android/setting/information?page=term_of_coin";	// 有償コインについて
	public static final String WEBVIEW_PATH__MY_PAGE = "/mypage";		//my page

	public static final String WEBVIEW_PATH__ERROR = "/error";	// エラー画面

	public static final String WEBVIEW_PATH__ACHIEVEMENT = "/user/achievement";	// 実績

	public static final String WEBVIEW_PATH__SETTINGS = "/android/setting/";	// 設定画面
	public static final String WEBVIEW_PATH__START_TUTORIAL = "/tutorial/start/";
	public static final String WEBVIEW_PATH__TOP_TUTORIAL = "/tutorial/";
	public static final String WEBVIEW_PATH__MIGRATION_GOOGLE_REGISTER = "/android/login_id/migration/google";
	public static final String WEBVIEW_PATH__MIGRATION_GOOGLE_RESTORE = "/android/login_id/migration/restore_by_google";
	public static final String WEBVIEW_PATH__MIGRATION_ISSUED = "/android/login_id/migration/issued"; // 機種変更完了画面
	public static final String WEBVIEW_PATH__HELP_COIN = "/help/detail?id=coin";	// （エラー）コイン不足画面

	public static final String WEBVIEW_PATH__RANKUP = "/rankup/";

	/**
	 * A bare query part with no leading question mark; whatever appends it must add the separator
	 * itself.
	 */
	public static final String WEBVIEW_QUERY__TUTORIAL_P1 = "tutorial_id=99";

	// ローカルのファイルデータで判断する
	public static final String ASSETS_LOCAL_PATH_BASE = "^file:///android_asset/.*";
	/**
	 * Full asset URLs that the ASSETS_LOCAL_PATH_BASE pattern above matches; the purchase page
	 * also carries a #top fragment.
	 */
	public static final String ASSETS_LOCAL_PATH__MENU_MAIN = "file:///android_asset/menu_main.html";
	public static final String ASSETS_LOCAL_PATH__MENU_SUB = "file:///android_asset/menu_sub.html";	// 設定
	public static final String ASSETS_LOCAL_PATH_JAVASCRIPT_TEST = "file:///android_asset/js_test.html";
	public static final String ASSETS_LOCAL_PATH__PURCHASE = "file:///android_asset/purchase.html#top";	// 課金画面

	/**
	 * Paths that getFullPath serves over https. Matching is whole-string equality, so
	 * /android/login_id/migration without its trailing slash, or any listed path with a query
	 * added, falls back to http. The array is public and not final, and it is read on every call.
	 */
	public static String[] https_request_paths = {	// https通信にするパス
			AppConsts.API_PATH__PURCHASE_START,
			AppConsts.API_PATH__PURCHASE_EXECUTE,
			AppConsts.API_PATH__ACTIVATE,
			AppConsts.API_PATH__LOGIN,
			AppConsts.API_PATH__CHECK_UNIQUE,
			AppConsts.API_PATH__MIGRATED,
			AppConsts.API_PATH__REGISTER_REFERRER,
			AppConsts.WEBVIEW_PATH__SET_COOKIE,
			AppConsts.WEBVIEW_PATH__MIGRATION,
			AppConsts.WEBVIEW_PATH__MIGRATION_GOOGLE_REGISTER,
			AppConsts.WEBVIEW_PATH__MIGRATION_GOOGLE_RESTORE,
			AppConsts.WEBVIEW_PATH__MIGRATION_ISSUED,
			AppConsts.WEBVIEW_PATH__PURCHASE,
			AppConsts.WEBVIEW_PATH__PURCHASE_LOG
	};

	// tap連打できないように制御するURL
	static final String[] tapDisableURLpaths = {
			AppConsts.WEBVIEW_PATH__REGISTER_NEW,	// 新規ユーザー登録画面
			AppConsts.WEBVIEW_PATH__REGISTERED,	// 新規ユーザー登録完了画面
			AppConsts.WEBVIEW_PATH__SET_COOKIE,	// migrateしたユーザー用 cookie set_cookie
			AppConsts.API_PATH__ACTIVATE,			// 本登録 (migrationからの遷移や端末変更時の
			AppConsts.API_PATH__LOGIN,					//ログイン
			AppConsts.API_PATH__CHECK_UNIQUE,	// 端末の他アカウント(DeviceUUID)
			AppConsts.WEBVIEW_PATH__TOP_PAGE,	// ゲームトップ画面
			AppConsts.WEBVIEW_PATH__MIGRATION,
			AppConsts.WEBVIEW_PATH__MIGRATION_GOOGLE_REGISTER,
			AppConsts.WEBVIEW_PATH__MIGRATION_GOOGLE_RESTORE,
	};


	public static final String PREFS = "config";	// SharedPreferenceに保存

	/*
	 * Tracking Configuration
	 */
	public static final String TRACKING_PROPERTY_ID = "UA-000000-00";


	/* Google連携
 	 */
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	/**
	 * Token type in the oauth2: form, followed by space-separated scope URLs that ask for the
	 * user's email and profile.
	 */
	public static final String GOOGLE_OAUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";

	public static final String REFRESH_AUTH_TOKEN = "auth_token";

	public static final String LATEST_VERSION_NAME = "latest_version_name";	// 最新のversion名を保持しておく

	/* GCM
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String STORAGE_KEY_GCM_REGISTRATION_ID = "gcm-registration-id";

	/*　Referrer
  	 */
	public static final String REFERRER_PREF = "referrer";

	/**
	 * タイミング定数
	 */
	// リクエスト上限値
	public static final int RESTORE_REQUEST_LIMIT_TIME = 30 * 60 * 1000;	// リクエスト上限回数超えから復活する時間
	/**
	 * The limit above works out to 30 * 60 * 1000 = 1,800,000, thirty minutes when counted in
	 * milliseconds.
	 */
	public static final String RESTORE_TRANSACTIONED_AT = "restore_transactioned_at";

	/**
	 * Count and wait pairs: referrer allows 5 tries 3000 apart and Wi-Fi 10 tries 400 apart, so at
	 * most 15000 and 4000 of waiting if every try waits the full interval.
	 */
	public static final int REFERRER_Progress_RetryCount = 5;
	public static final int REFERRER_Progress_RetryTime = 3000;

	public static final int WIFI_Progress_RetryCount = 10;
	public static final int WIFI_Progress_RetryTime = 400;

	/**
	 * R is this package's resource class, so these arrays hold resource ids, three splash images
	 * for each screen size named in the file names.
	 */
	public static final int[] splash_drawables13 = { R.drawable.sp1_1000x750, R.drawable.sp2_1000x750, R.drawable.sp3_1000x750 };
	public static final int[] splash_drawables16 = { R.drawable.sp1_1280x800, R.drawable.sp2_1280x800, R.drawable.sp3_1280x800 };
	public static final int[] splash_drawables17 = { R.drawable.sp1_1280x720, R.drawable.sp2_1280x720, R.drawable.sp3_1280x720 };
	public static final int[] splash_drawables20 = { R.drawable.sp1_1200x600, R.drawable.sp2_1200x600, R.drawable.sp3_1200x600 };

	public static final int GAME_LOADING_WaitTime 			= 1000;
	public static final int GAME_SessionDisconnect_WaitTime 	= 3000;
	public static final int GAME_RequestTimeout 				= 30000;
	public static final int GAME_RequestMonitoring 			= 30000;
	/**
	 * An alternation of path patterns: tutorial, new_game, registered, set_cookie, any
	 * /android/login_id/ path and the reissue_password browser path. The negative lookahead stops
	 * the login_id alternative from matching where /android/login_id/migration/google begins.
	 */
	public static final String GAME_MANU_MODE__RELOAD = "^(/tutorial/)+|(/android/new_game)+|(/android/registered)" +
			"+|(/android/set_cookie)+|(?!/android/login_id/migration/google)(/android/login_id/)+|(/browser/login_id/reissue_password)+";

	public static final String POST_IDENTIFIER_ON_GET = "post\b*=\b*1";

	public static final String ENABLE_SCHEME = "^((line|twitter|fb|market)://|mailto:).*";

	public static final String EVALUATION_PREFS = "evaluation";

	/**
	 * A market: URL for this app's store page, the same scheme that ENABLE_SCHEME accepts.
	 */
	public static final String GOOGLE_PLAY_DETAIL = "market://details?id=jp.co.lorneto.eof";

	/**
	 * Item ids are plain strings looked up by constant name; the amount in each name is not
	 * computed from the id value.
	 */
	public static final String purchase_id_100 = "11201";
	public static final String purchase_id_300 = "11203";
	public static final String purchase_id_900 = "11209";
	public static final String purchase_id_1500 = "11215";
	public static final String purchase_id_3000 = "11303";
	public static final String purchase_id_5000 = "11305";
	public static final String purchase_id_10000 = "11401";
	public static final String purchase_id_20000 = "11402";

	/**
	 * Purchase execution allows 5 attempts spaced 3000 apart, the same pair of values as the
	 * referrer retries.
	 */
	public static final int BILLING_SERVICE_PurchaseExecuteProgress_ReconnectionCount = 5;	// 購入の試行
	public static final int BILLING_SERVICE_PurchaseExecuteProgress_ReconnectionTime = 3000;

	public static String getFullPath(String path){
		String http = "http://";
		String https = "https://";

		String fullPath = "";

		if(Arrays.asList(https_request_paths).contains(path)){
			fullPath = String.format("%s%s%s", https, DOMAIN, path);
		}else {
			fullPath = String.format("%s%s%s", http, DOMAIN, path);
		}
		return fullPath;
	}
}
