/*
 * Keeps the login credentials, a server session id and a rolling history of sixteen logged-in user
 * ids. Each value is cached in a public field and saved through Storage under an upper-cased key
 * taken from storage_keys. Getters fill a null cache from storage when asked, while storeSession,
 * storeSessionId and the reset methods update the cache and storage together. The history list is
 * loaded once in the constructor, pushed forward by storeSession and written back slot by slot.
 */
package jp.co.lorneto.crossborder.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 *
 * セッションを管理。
 * プレファレンス(DB)にセッションデータを保存する
 *
 */
public class Session {

	static public final String USER_ID = "user_id";
	static public final String PASSWORD = "password";
	static public final String SESS_ID = "sess_id";
	/**
	 * Formats a history slot index as three digits: slot 0 gives user_id_log_000 and slot 15 gives
	 * user_id_log_015.
	 */
	static public final String logged_user_id_format = "user_id_log_%03d";
	static public final int logged_user_id_num = 16;
	public String _user_id = null;

	public String _password = null;
	public String _sess_id = null;

	public ArrayList<String> logged_user_ids;

	/**
	 * Maps each logical key to the key actually written to storage, its upper-cased form, e.g.
	 * user_id to USER_ID and user_id_log_003 to USER_ID_LOG_003; getString, storeString,
	 * deleteString and the history methods all look keys up here.
	 */
	static public HashMap<String, String> storage_keys = new HashMap<String, String>();

	static {
		storage_keys.put(USER_ID, USER_ID.toUpperCase(Locale.US));
		storage_keys.put(PASSWORD, PASSWORD.toUpperCase(Locale.US));
		storage_keys.put(SESS_ID, SESS_ID.toUpperCase(Locale.US));
		// Registers all sixteen history slot keys so that reloadLoggedUserIds and
		// saveLoggedUserIds find them in the map.
		for (int i = 0; i < logged_user_id_num; i++) {
			String KEY = String.format(logged_user_id_format, i);
			storage_keys.put(KEY, KEY.toUpperCase(Locale.US));
		}
	}

	private Storage storage;

	/**
	 * コンストラクタ
	 *
	 * @param _storage
	 */
	public Session(Storage _storage) {
		this.storage = _storage;
		// Runs after storage is assigned because it reads every history slot, so the Storage
		// passed in must already hold its SharedPreferences.
		this.reloadLoggedUserIds();
	}

	/**
	 * ストレージから指定された キー(key) に対応した値を取得する。
	 *
	 * @param key
	 * @return
	 */
	private String getString(String key) {
		return storage.getLocalStorageString(storage_keys.get(key));
	}

	/**
	 * ストレージの指定されたキー(key)に値(val)を保存する
	 *
	 * @param key
	 * @param val
	 * @return
	 */
	private boolean storeString(String key, String val) {
		return storage.setLocalStorageString(storage_keys.get(key), val);
	}

	/**
	 * ストレージの指定されたキー(key)の値を削除する
	 *
	 * @param key
	 * @return
	 */
	private boolean deleteString(String key) {
		return storage.resetLocalStorage(storage_keys.get(key));
	}

	/**
	 * 取得した user_id、password が null でなければ true
	 *
	 * @return boolean
	 */
	public boolean registeredUser() {
		// Reads storage directly rather than the cached fields, so the result reflects what
		// storeSession or resetSession last saved.
		String user_id = null, password = null;
		user_id = getString(Session.USER_ID);
		password = getString(Session.PASSWORD);

		return (user_id == null || password == null) ? false : true;
	}

	/**
	 * UserのIDをセッションから取得
	 * @return String
	 */
	public String getUserId( ) {
		return getUserId(false);
	}

	/**
	 * UserのIDをセッションから取得、またはストレージから再取得
	 * @param reload　IN true(フラグ有り):再取得、false(フラグなし):保持している値を返す
	 * @return
	 */
	public String getUserId( boolean reload ) {
		// A null cache always triggers a read, so while no user id is stored every call goes back
		// to storage.
		if (_user_id == null || reload) {
			_user_id = getString(Session.USER_ID);
		}
		return _user_id;
	}

	/**
	 * Userのパスワードをセッションから取得
	 * @return String
	 */
	public String getPassword( ) {
		return getPassword(false);
	}

	/**
	 * Userのパスワードをセッションから取得、またはストレージから再取得
	 * @param reload　IN true(フラグ有り):再取得、false(フラグなし):保持している値を返す
	 * @return String
	 */
	public String getPassword( boolean reload ) {
		if (_password == null || reload) {
			_password = getString(Session.PASSWORD);
		}
		return _password;
	}

	/**
	 * SessionIdをセッションから取得
	 * @return String
	 */
	public String getSessId() {
		// Has no reload flag: once set, the cached value changes only through storeSessionId,
		// storeSession or the reset methods.
		if (_sess_id == null) {
			_sess_id = getString(Session.SESS_ID);
		}
		return _sess_id;
	}

	/**
	 * セッションを保存
	 * @param user_id_
	 * @param password_
	 * @return
	 */
	public boolean storeSession(String user_id_, String password_) {
		boolean ret = true;

		// The history is updated before the credentials, and its save result does not affect the
		// returned flag.
		this.setLoggedUserId(user_id_);

		this._user_id = user_id_;
		this._password = password_;
		// New credentials make any earlier session id stale, so it is cleared here in memory and
		// removed from storage below.
		this._sess_id = null;
		// Each write is attempted even after an earlier one fails; ret ends false if any of the
		// three fails.
		if (this.storeString(USER_ID, user_id_) == false) ret = false;
		if (this.storeString(PASSWORD, password_) == false) ret = false;
		if (this.deleteString(SESS_ID) == false) ret = false;
		return ret;
	}

	/**
	 * SessionIdをセッションに保存
	 * @param sess_id_
	 * @return
	 */
	public boolean storeSessionId(String sess_id_) {
		boolean ret = true;
		this._sess_id = sess_id_;
		if (this.storeString(SESS_ID, sess_id_) == false) ret = false;
		return ret;
	}

	/**
	 * セッションをリセット
	 */
	public void resetSession() {
		// Clears credentials and session id but leaves the logged user id history untouched; the
		// delete results are ignored.
		this._user_id = null;
		this._password = null;
		this._sess_id = null;
		this.deleteString(USER_ID);
		this.deleteString(PASSWORD);
		this.deleteString(SESS_ID);
	}

	/**
	 * SessionIdをリセット
	 */
	public void resetSessionId() {
		this._sess_id = null;
		this.deleteString(SESS_ID);
	}

	public void reloadLoggedUserIds(){
		// Always yields exactly sixteen entries, one per slot, with null for any slot never
		// written.
		ArrayList<String> ids = new ArrayList<String>(logged_user_id_num);
		for (int i=0; i<logged_user_id_num; i++) {
			String key = String.format(logged_user_id_format, i);
			ids.add(storage.getLocalStorageString(storage_keys.get(key)));
		}
		this.logged_user_ids = ids;
	}

	/**
	 * Returns the list held by this session rather than a copy, so changes made by the caller show
	 * up in later saves.
	 */
	public ArrayList<String> getLoggedUserIds(){
		return logged_user_ids;
	}

	private void setLoggedUserId(String user_id_){
		ArrayList<String> tmp_ids = new ArrayList<String>(logged_user_id_num);
		// Puts the new id first and shifts older ones down one place, dropping the last: with [A,
		// B, null, ...] storing C gives [C, A, B, null, ...]. The same id stored twice fills two
		// slots.
		tmp_ids.add(user_id_);
		for (int i=0; i<logged_user_ids.size()-1; i++) {
			tmp_ids.add(logged_user_ids.get(i));
		}
		this.logged_user_ids = tmp_ids;
		saveLoggedUserIds();
	}

	private boolean saveLoggedUserIds(){
		boolean ret = true;
		// Writes every slot, nulls included, each as its own commit that also signals a backup.
		for (int i=0; i<logged_user_ids.size(); i++) {
			String key = storage_keys.get(String.format(logged_user_id_format, i));
			String val = logged_user_ids.get(i);
			if (storage.setLocalStorageString(key, val) == false) ret = false;
		}
		return ret;
	}


}
