/*
 * Receives a broadcast carrying a "referrer" extra, saves the first non-empty value as an
 * uppercase hex string in private preferences, and then reports the saved value to a registration
 * API. onReceive sets up storage and uses checkPref to decide whether to save. doRequest reads the
 * stored value back, builds the URL table and hands a user hash, signature and referrer to a
 * background thread. That thread posts the form again and again, waiting before each try, until
 * the server answers with result "true" or the retry limit is reached. requestURI is filled on the
 * receiver before the thread starts, and the thread only reads it afterwards.
 */
package jp.co.lorneto.eof;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import jp.co.lorneto.crossborder.lib.AppUtil;
import jp.co.lorneto.crossborder.lib.HttpRequestSync;
import jp.co.lorneto.crossborder.lib.MyNetString;
import jp.co.lorneto.crossborder.lib.Storage;

import org.json.JSONException;
import org.json.JSONObject;

public class RefReceiver extends BroadcastReceiver {

	String referrer;
	public HashMap<String, String> requestURI = new HashMap<String, String>();
	public HashMap<String, String> requestPath = new HashMap<String, String>();
	public Storage storage;

	@Override
	//referrer保存
	public void onReceive(Context context, Intent intent) {
		// Reset on each broadcast, so a missing extra leaves an empty string and the method
		// returns before it touches storage.
		referrer = "";

		//referrer取得
		if (intent.getStringExtra("referrer") != null) {
			referrer = intent.getStringExtra("referrer");
		}

		if (referrer == null || "".equals(referrer) || referrer.length() < 0) {
			AppUtil.log("ref", "ref is 0");
			return;
		}

		//ストレージ初期化
		storage = new Storage();
		// storage must be set here because checkPref, doRequest and getReferrer all read it.
		storage.setLocalStorage(context.getSharedPreferences(AppConsts.REFERRER_PREF, Context.MODE_PRIVATE));

		//ストレージ保存（16進文字列で保存）
		if (!checkPref()) {
			// Only the first referrer is kept. A later broadcast with a different value leaves the
			// saved one in place but still triggers a request, and that request sends the saved
			// value.
			AppUtil.log("ref", "save ref");
			try {
				byte[] bytes = referrer.getBytes("UTF-8");
				// BigInteger with signum 1 drops leading zero bytes, so the width bytes.length*2
				// pads them back. For example, the single byte 0x0A becomes 10 and "%02X" gives
				// "0A", while "ab" (0x61 0x62) goes through "%04X" to give "6162".
				String hex = String.format("%0" + bytes.length * 2 + "X",
						new BigInteger(1, bytes));
				storage.setLocalStorageString("referrer", hex);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		//実際に通信する
		doRequest(context);
	}

	//referrer値がすでにストレージ保存されているかチェック
	private boolean checkPref() {
		// A missing key is treated the same as an empty value, so either one counts as not yet
		// saved.
		String ref = "";
		if (storage.getLocalStorageString("referrer") != null) {
			ref = storage.getLocalStorageString("referrer");
		}
		if (ref.equals("") || ref.length() < 0) {
			return false;
		} else {
			return true;
		}
	}

	//サーバ通信
	private void doRequest(Context context) {
		// Sends what storage holds rather than the field just received, which may differ.
		// setRequestURI has to run before registerReferrer because the thread reads requestURI
		// when it sends.
		AppUtil.log("ref","doRequest");
		//ストレージからリファラ取得
		String referrer = getReferrer();
		//リクエストURIセット
		setRequestURI();
		// The retry count and wait are passed on to AppUtil.getWifiMacAddress, and when it yields
		// null no request is made at all.
		String wifiMacAddress = AppUtil.getWifiMacAddress(context,
				AppConsts.WIFI_Progress_RetryCount, AppConsts.WIFI_Progress_RetryTime);
		if (wifiMacAddress == null) {
			AppUtil.log("ref", "wifiMacAddress is null");
		} else {
			// The MAC address, passed through MyNetString.replaceAllOccurrences, becomes
			// user_hash, and AppUtil.signature is computed from that same string.
			String user_hash = (new MyNetString()).replaceAllOccurrences(
					wifiMacAddress, new CharSequence[] { "-.:", "" });
			String signature = AppUtil.signature(user_hash);
			registerReferrer(user_hash, signature, referrer);
		}
	}

	//リファラ登録処理
	private void registerReferrer(String user_hash, String signature,
			String referrer) {
		Thread registerProgress = new registerReferrerProgressThread(
				user_hash, signature, referrer);
		// start returns at once, so onReceive finishes while the requests run on their own thread.
		registerProgress.start();
	}

	//リクエストURIセット
	public void setRequestURI() {
		// Clearing both maps makes repeated calls rebuild the same single entry instead of keeping
		// stale ones.
		requestPath.clear();
		requestURI.clear();

		requestPath.put("apiRegisterReferrer", "/api/android/register_referrer");

		for (Map.Entry<String, String> e : requestPath.entrySet()) {
			// Each relative path is turned into a full URL by AppConsts.getFullPath and stored
			// under the same key.
			requestURI.put(e.getKey(),
					AppConsts.getFullPath(e.getValue()));
		}
	}

	//ストレージからリファラ取得
	private String getReferrer() {
		String referrer = storage.getLocalStorageString("referrer");
		if (referrer != null) {
			try {
				// The stored string goes through AppUtil.toByte and the bytes are read as UTF-8.
				// When storage holds nothing, the method returns null, and that null is what the
				// thread sends as the referrer parameter.
				byte[] ts = AppUtil.toByte(referrer);
				referrer = new String(ts, "UTF-8");
				return referrer;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			AppUtil.log("ref", "referrer is null");
		}
		return null;
	}

	//通信スレッド
	public class registerReferrerProgressThread extends Thread {
		private String _user_hash;
		private String _signature;
		private String _referrer;

		private boolean _halt = false;

		public registerReferrerProgressThread(String user_hash,
				String signature, String referrer) {
			_user_hash = user_hash;
			_signature = signature;
			_referrer = referrer;
		}

		/**
		 * Sleeps before every attempt, including the first, and then sends. For example, with a
		 * retry count of 3 the thread makes at most three requests, each preceded by one wait.
		 */
		public void run() {
			int count = 0;
			while (!_halt) {
				try {
					Thread.sleep(AppConsts.REFERRER_Progress_RetryTime);
				} catch (InterruptedException e) {
					// An interrupt during the sleep is only logged, so a request is still sent
					// before the loop checks _halt.
					e.printStackTrace();
				}
				sendRequest();
				count++;
				if (count >= AppConsts.REFERRER_Progress_RetryCount) {
					halt();
				}
			}
		}

		/**
		 * Setting _halt is what ends the loop; when run calls this itself, the interrupt only
		 * marks the thread.
		 */
		public void halt() {
			_halt = true;
			this.interrupt();
		}

		public void sendRequest() {
			HttpRequestSync request = new HttpRequestSync();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_hash", _user_hash);
			params.put("signature", _signature);
			params.put("referrer", _referrer);
			// A false return from execute uses up an attempt, just as a false or malformed result
			// does.
			if (request.execute(requestURI.get("apiRegisterReferrer"),
					params, HttpRequestSync.method_post)) {
				AppUtil.log("ref", "execute");
				JSONObject responseJSON = request.getResponseJSON();
				try {
					// Only a string result equal to "true" stops the retries. A missing "result"
					// key throws JSONException, which is logged, and the loop goes on.
					if (responseJSON != null && "true".equals(responseJSON.getString("result"))) {
						AppUtil.log("ref", "result:true");
						halt();
					} else {
						AppUtil.log("ref", "result:false");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppUtil.log("ref", "[error] request API");
			}
		}
	}
}
