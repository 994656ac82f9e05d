/*
 * Shares a user ID between this app and a fixed set of companion apps through their preference
 * files. The constructor starts a thread that builds the package-to-key map. For every package
 * other than this one, that thread reads the app's "appjoinUidShare_<package>" preferences and
 * copies any non-blank UID into local storage under the package name. getFriendAppUsrId reads
 * those copies back, and setMyAppUsrId writes this app's ID into the shared storage under its own
 * key from the map.
 */
package jp.co.lorneto.eof;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import jp.co.lorneto.crossborder.lib.AppUtil;
import jp.co.lorneto.crossborder.lib.Storage;

public class RelationApp {
	private static final String USER_ID = "USER_ID";
	private Activity mActivity;
	private Storage mStorageAppjoinLocal;
	private Storage mStorageAppjoinShare;
	/**
	 * Filled on the constructor's background thread; until that runs, lookups such as
	 * setMyAppUsrId find nothing.
	 */
	private Map<String, Map<String, String>> mFriendAppMap = new HashMap<String, Map<String, String>>();
	private String mMyAppPackage = null;

	public RelationApp(final Activity activity, String myAppPackage,
			final Storage storage, final Storage storageAppjoinShare) {
		mActivity = activity;
		mMyAppPackage = myAppPackage;
		mStorageAppjoinLocal = storage;
		mStorageAppjoinShare = storageAppjoinShare;

		//友達アプリのUID取得
		new Thread(new Runnable() {
			public void run() {
				setFriendAppUsrId();
			}
		}).start();
	}

	// マップを生成
	// マップのキーにはアプリのパッケージ名、値には連携プリファレンスのキーをセットする
	private void makeFriendAppMap() {

	// Each package maps to a one-entry map whose USER_ID value is the preference key holding that
	// app's UID. Calling this again overwrites the same entries rather than adding new ones.
	Map<String, String> tmpFriendAppMap = null;

	tmpFriendAppMap = new HashMap<String, String>();
	tmpFriendAppMap.put(USER_ID, "Fkq86y1");
	mFriendAppMap.put("jp.co.lorneto.eof", tmpFriendAppMap);

	tmpFriendAppMap = new HashMap<String, String>();
	tmpFriendAppMap.put(USER_ID, "Rk321Bg2");
	mFriendAppMap.put("jp.co.lorneto.kznbtl", tmpFriendAppMap);

}

	// 連携プリファレンスから保存されているUIDを取得
	// パラメータ：パッケージ名、連携プリファレンス名、プリファレンスのキー
	protected String getFriendAppUid(String packageName, String prefName,
			String key) {

		// Returns null when any argument is blank, or when the package is not installed
		// (NameNotFoundException is swallowed). Otherwise it returns whatever getString yields,
		// with "" as the default when the key is absent.
		String retId = null;
		if (packageName != null && !packageName.trim().equals("")) {
			if (prefName != null && !prefName.trim().equals("")) {
				if (key != null && !key.trim().equals("")) {
					SharedPreferences sp = null;
					try {
						sp = mActivity.createPackageContext(packageName,
								Context.CONTEXT_RESTRICTED
										& Context.MODE_WORLD_READABLE)
								.getSharedPreferences(prefName,
										Context.MODE_PRIVATE);
						retId = sp.getString(key, "");
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
			}
		}
		return retId;
	}

	// アプリに保存されている連携ユーザIDをマップに設定（保留）
	protected boolean makeFriendAppsUsrId() {
		return true;
	}

	// 暗号結果を返す（保留）
	protected boolean enCode() {
		return true;
	}

	// UIDセッター
	public boolean setFriendAppUsrId() {
		// マップを生成
		makeFriendAppMap();

		for (Map.Entry<String, Map<String, String>> e : mFriendAppMap
				.entrySet()) {
			// Skips this app's own package, so only companion IDs are copied.
			if (!e.getKey().equals(mMyAppPackage)) {
				String ukey = e.getValue().get(USER_ID);
				String uid = getFriendAppUid(e.getKey(), "appjoinUidShare_" + e.getKey(),
						ukey);
				// Blank or missing UIDs are not written, so an ID stored earlier for that package
				// is kept.
				if (null != uid && !uid.trim().equals("")) {
					mStorageAppjoinLocal.setLocalStorageString(e.getKey(),
							uid);
				}
			}
		}
		return true;
	}

	// UIDゲッター
	// 引数はパッケージ名を渡す
	public String getFriendAppUsrId(String packageName) {
		return mStorageAppjoinLocal.getLocalStorageString(packageName);
	}

	public void setMyAppUsrId(String user_id) {
		// Does nothing while the map is not yet built or has no entry for this package.
		Map<String, String> tMap = mFriendAppMap.get(mMyAppPackage);
		if (null != tMap) {
			String ukey = tMap.get(USER_ID);
			if (null != ukey) {
				mStorageAppjoinShare.setLocalStorageString(ukey, user_id);
				AppUtil.log("relationApp", "usrid*save..." + ukey + " : "
						+ user_id);
			}
		}
	}

}
