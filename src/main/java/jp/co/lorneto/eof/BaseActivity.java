/*
 * Base Activity that, during onCreate, fills fields for subclasses: three SharedPreferences-backed
 * Storage objects, a Session over the main one, a table of server paths with their full URLs, and
 * the display size and aspect ratio. All these fields are filled in onCreate, so subclasses must
 * call it before reading any of them. The path table maps screen and API keys to paths, and each
 * path is turned into a full URL through AppConsts.getFullPath. Helper methods report network
 * state and the package's version code and name, and build a full URL for any path.
 */
package jp.co.lorneto.eof;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import jp.co.lorneto.crossborder.lib.Session;
import jp.co.lorneto.crossborder.lib.Storage;

public class BaseActivity extends Activity {
	
	/**
	 * Main store over the AppConsts.PREFS preferences file; both the Session and the backup
	 * manager are attached to this one.
	 */
	public Storage storage;
	public Storage storageAppjoinLocal;
	/**
	 * Its file name ends with the package name, so each installed package writes to its own file.
	 */
	public Storage storageAppjoinShare;
	
	/**
	 * Filled in onCreate from the default display, in pixels as reported by Display.getWidth and
	 * getHeight.
	 */
	protected int DispWidth;
	protected int DispHeight;
	protected double DisphwRate;
	
	/**
	 * Same keys as requestPath, each mapped to the full URL built from that path; setRequestURI
	 * rebuilds it together with requestPath.
	 */
	public HashMap<String, String> requestURI = new HashMap<String, String>();
	/**
	 * Maps screen and API keys to server paths, some with query strings; the gameMenuMode_Reload
	 * entry holds a regular expression rather than a path.
	 */
	public HashMap<String, String> requestPath = new HashMap<String, String>();
	
	public Session session;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	    storage = new Storage();	
	    storage.setLocalStorage(getSharedPreferences(AppConsts.PREFS, MODE_PRIVATE));
	    
	    storageAppjoinLocal = new Storage();	
	    storageAppjoinLocal.setLocalStorage(getSharedPreferences("appjoinUidLocal", MODE_PRIVATE));
	    
	    storageAppjoinShare = new Storage();
	    storageAppjoinShare.setLocalStorage(getSharedPreferences("appjoinUidShare_"+getPackageName(), MODE_PRIVATE));
	    
	    // The Session is created only after storage has its preferences attached.
	    session = new Session(storage);
	    
	    storage.setBackupManager(new BackupManager(this.getApplicationContext()));
	    
	    // Fills requestPath and requestURI; because this is a public overridable method, a
	    // subclass overriding it replaces the whole table.
	    setRequestURI();
	    
        //画面サイズ取得
        WindowManager windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();
        
        DispWidth    = disp.getWidth(); 	
        DispHeight   = disp.getHeight();
        
        // For a display 1080 wide and 1920 high this gives 1920 / 1080 ≈ 1.78; values above 1 mean
        // the display is taller than wide.
        DisphwRate =  (double)DispHeight / (double)DispWidth ; // 両方int なので valueで1以下であっても 0を返してしまう 
        
        log("DispHeight, DispWidth, DisphwRate " + DispHeight + ", " + DispWidth + ", " + DisphwRate);
	}
	
	/**
	 * Clearing both maps first makes repeated calls rebuild the tables instead of keeping keys
	 * from an earlier call.
	 */
	public void setRequestURI() {
		
	    requestPath.clear();
	    requestURI.clear();
	    
	    // path指定
	    requestPath.put("viewTopPage",          "/");
	    requestPath.put("viewRegisterNew",      "/android/new_game");
	    requestPath.put("viewRegisted",         "/android/registered");
	    requestPath.put("viewSetCookie",        "/android/set_cookie");
	    requestPath.put("viewError",            "/error");
	    requestPath.put("viewSessionExpired",   "/android/session_expired");
	
	    requestPath.put("apiActivate",          "/api/android/activate");
	    requestPath.put("apiLogin",             "/api/android/login");
	    requestPath.put("apiCheckUnique",       "/api/android/check_unique");
	    
	    requestPath.put("viewMyPage",      		"/mypage");
	    requestPath.put("viewQuest",            "/quest/");
	    requestPath.put("viewGacha",            "/gacha/");
	    requestPath.put("viewUpgrade",          "/upgrade/");
	    requestPath.put("viewShop",             "/shop/");               
	    requestPath.put("viewItem",          	"/item/list");
	    requestPath.put("viewRankup",           "/rankup/");             
	    requestPath.put("viewBattle",           "/battle/");             
	    requestPath.put("viewDeck",             "/deck/list");           
	    requestPath.put("viewCard",             "/card/list");              
	    requestPath.put("viewBazaar",           "/bazaar/");             
	    requestPath.put("viewWishlist",         "/wishlist/");           
	    requestPath.put("viewTreasure",         "/treasure/list");          
	    requestPath.put("viewFriend",           "/friend/list");
	    requestPath.put("viewPresent",          "/present/");               
	    requestPath.put("viewBook",             "/book/");               
	    requestPath.put("viewAchievement",      "/user/achievement");     
	    requestPath.put("viewHelp",             "/help/");               
	    requestPath.put("viewSettings",         "/android/setting/");               
	    requestPath.put("viewSpecialCmt",       "/android/setting/information?page=special_cmt"); // 特定商取引法の表示    
	    requestPath.put("viewTemOfCoin",        "/android/setting/information?page=term_of_coin"); // 利用規約の表示
	    requestPath.put("viewHelpCoin",         "/help/detail?id=coin"); // ヘルプの表示
	    requestPath.put("viewPurchase",         "/coin/purchase"); // 支払い画面の表示 
	    requestPath.put("viewPurchaseLog",      "/coin/purchase_log"); // 支払いログの表示
	    
	    requestPath.put("viewCommunity",        "/community/");             
	    requestPath.put("viewFriendCheerList",  "/friend/cheer_list");
	    requestPath.put("viewGuild",			"/guild/");
	    
	    requestPath.put("apiPurchaseStart",     "/api/android/purchase/start");
	    requestPath.put("apiPurchaseExecute",   "/api/android/purchase/execute");
	    
	    requestPath.put("viewStartTutorial",    "/tutorial/start/");             
	    requestPath.put("viewTopTutorial",      "/tutorial/");             
	    
	    // An alternation of path patterns, not a plain path; the negative lookahead keeps
	    // /android/login_id/migration/google out of the /android/login_id/ alternative, while
	    // other /android/login_id/ paths still match; like every entry, it is also passed through
	    // AppConsts.getFullPath into requestURI.
	    requestPath.put("gameMenuMode_Reload",  "^(/tutorial/)+|(/android/new_game)+|(/android/registered)+|(/android/set_cookie)+|" + 
	    										"(?!/android/login_id/migration/google)(/android/login_id/)+|" +
	                                            "(/browser/login_id/reissue_password)+" );
	    requestPath.put("viewMigration",        "/android/login_id/migration/");
	    requestPath.put("viewMigrationIssued",  "/android/login_id/migration/issued");
	    requestPath.put("viewMigrationGoogleRegister",   "/android/login_id/migration/google");
	    requestPath.put("viewMigrationGoogleRestore",    "/android/login_id/migration/restore_by_google");
	    
	    requestPath.put("apiMigrated",          "/api/android/migrated");
	    
	    requestPath.put("apiRootedDeviceLogging",         "/api/android/logging");
	    
	    // Derives each full URL from its path, so after this loop requestURI has exactly the keys
	    // of requestPath.
	    for(Map.Entry<String, String> entry : requestPath.entrySet()) {
	    	
	    	requestURI.put(entry.getKey(), AppConsts.getFullPath(entry.getValue()));
	    }
	}
	
	/**
	 * The body is empty, so every call, including the display-size message in onCreate, produces
	 * no output.
	 */
	public void log(String... log) {
    }
	
	/**
	 * Returns true only when an active network exists and is connected or connecting; when there
	 * is no active network, getActiveNetworkInfo gives null and the result is false.
	 */
	public boolean enableConnectivity() {
		
		// 端末の接続性を確認する
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if (nInfo == null || !nInfo.isConnectedOrConnecting()) {
			return false ;
		} else {
			return true;
		}
	}
	
	public int getAppVersionCode() {
		
		// -1 stays as the result when the package lookup throws NameNotFoundException.
		int versionCode = -1;
		PackageManager pm = getPackageManager();
		
		try {
			
			versionCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
		
		} catch (PackageManager.NameNotFoundException e) {
		
		}
		
		return versionCode;
	}
	
	public String getAppVersionName() {
		
		// Returned unchanged if the package lookup throws NameNotFoundException.
		String versionName = "";
 	    PackageManager pm = getPackageManager();
 	    
 	    try {
 	    	
			// GET_META_DATA adds metadata to the PackageInfo, but only versionName is read from
			// it.
			versionName = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
		
 	    } catch (PackageManager.NameNotFoundException e) {
		
 	    	
 	    }
 	    
 	    return versionName;
	}
	/**
	 * Builds a full URL the same way setRequestURI does for its table entries.
	 */
	public String URL(String path) {

		return AppConsts.getFullPath(path);
    }	
}
