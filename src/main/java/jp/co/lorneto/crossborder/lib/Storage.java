/*
 * Wraps one SharedPreferences file for string, int and long values and tells the Android backup
 * service after every change. setLocalStorage must be called before any read or write, while
 * setBackupManager is optional. Each setter commits synchronously and returns the commit result.
 */
package jp.co.lorneto.crossborder.lib;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;

/**
 *
 * Shared Preferences (LocalStorage) Handler
 *
 */
public class Storage {
	final String TAG = this.getClass().getSimpleName();
	private SharedPreferences localStorage;
	private BackupManager	backupManager;

	public void setLocalStorage(SharedPreferences localStorage_){
		localStorage = localStorage_;
	}

	public void setBackupManager(BackupManager backup_){
		backupManager = backup_;
	}

	public String getLocalStorageString( String key ) {
		// A missing key gives null here; the int and long readers return 0 instead, so a stored
		// zero and an absent key look the same.
		String val = localStorage.getString(key, null);
		return val;
	}

	public int getLocalStorageInt( String key ) {
		int val = localStorage.getInt(key, 0);
		return val;
	}

	public long getLocalStorageLong( String key ) {
		long val = localStorage.getLong(key, 0);
		return val;
	}

	/**
	 * データ保存
	 * @param key
	 * @param val
	 * @return
	 */
	public boolean setLocalStorageString( String key, String val ) {
		SharedPreferences.Editor edit = localStorage.edit();
		edit.putString(key, val);
		boolean ret = edit.commit();
		// backup runs whether or not the commit succeeded.
		this.backup();
		return ret;
	}

	/**
	 * データ保存
	 * @param key
	 * @param val
	 * @return
	 */
	public boolean setLocalStorageInt( String key, int val ) {
		SharedPreferences.Editor edit = localStorage.edit();
		edit.putInt(key, val);
		boolean ret = edit.commit();
		this.backup();
		return ret;
	}

	/**
	 * データ保存
	 * @param key
	 * @param val
	 * @return
	 */
	public boolean setLocalStorageLong( String key, long val ) {
		SharedPreferences.Editor edit = localStorage.edit();
		edit.putLong(key, val);
		boolean ret = edit.commit();
		this.backup();
		return ret;
	}

	/**
	 * データ初期化
	 * @param key
	 * @return
	 */
	public boolean resetLocalStorage( String key ) {
		SharedPreferences.Editor edit = localStorage.edit();
		edit.remove(key);
		boolean ret = edit.commit();
		this.backup();
		return ret;
	}

	public void backup() {
		// Without a BackupManager, changes are only saved locally.
		if (backupManager != null) backupManager.dataChanged();
	}

}
