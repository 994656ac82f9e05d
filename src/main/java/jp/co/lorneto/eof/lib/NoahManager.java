/*
 * Drives the Noah SDK for one Activity: connecting, registering the user's GUID, showing the offer
 * wall and banner, and handling SDK callbacks. Connect and offer requests are posted to the UI
 * thread. If setGUID arrives before a connection exists, a pending flag is set and onConnect sends
 * the GUID once the connection succeeds. onConnect and onGUID retry failures with separate
 * counters, which reset on success or when they run out. Flags record whether the offer wall was
 * launched and whether a commit callback has arrived.
 */
package jp.co.lorneto.eof.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import jp.co.lorneto.crossborder.lib.AppUtil;
import jp.co.lorneto.eof.R;
import jp.noahapps.sdk.Noah;

public class NoahManager implements Noah.OnConnectedListener,
		Noah.OnCommittedListener, Noah.OnGUIDListener, 
			Noah.OnBannerListener {
	
	/**
	 * Set only by setGUID; startOfferActivity refuses to run while it is null, and the retry paths
	 * resend it.
	 */
	private String mUserId = null;
	/**
	 * Becomes true on any onCommit callback, whatever its code, so onConnect stops issuing the
	 * commit call after the first response.
	 */
	private boolean mExecuteCommitFlag = false;
	/**
	 * Marks a GUID that still has to be sent once a connection succeeds; only a successful onGUID
	 * clears it.
	 */
	private boolean mIsPreparedSetGUIDFlag = false;
	
	//オファーウォールを起動したか
	private boolean mOfferStartedFlag = false;
	//現在オファーが出ているか
	private boolean mPreviousOfferFlag = false;
	private final Activity mActivity;
	
	//接続失敗時のリトライ回数
	private static final int DEFAULT_RETRY = 3;
	/**
	 * Each failure decrements the counter and retries while it stays above 0. Starting from 3,
	 * that gives two retries after the first failure, three attempts in all, before the counter
	 * resets to 3.
	 */
	private int mRetryConnect = DEFAULT_RETRY;
	private int mRetryGUID = DEFAULT_RETRY;
	
	//バナーフラグ
	private boolean allowShowBanner = true;
	
	public NoahManager(final Activity activity){
		AppUtil.log("initialize start");
		mActivity = activity;
		Noah.setDebugMode(false);
		AppUtil.log("initialize end");
	}
	
	public boolean getIsShowNoahOffer(){
		AppUtil.log("getIsShowNoahOfferWall called");
		if(Noah.isConnect()){
			// When not connected, the last flag seen while connected is returned, or false if
			// there never was a connection.
			mPreviousOfferFlag = Noah.getOfferFlag();
		}
		return mPreviousOfferFlag;
	}
	
	public boolean isPauseWebView(){
		AppUtil.log("isPauseWebView called");
		boolean isPause;
		// Returns false once, right after startOfferActivity launched the wall, and clears the
		// flag, so the next call returns true again.
		if(mOfferStartedFlag){
			mOfferStartedFlag = false;
			isPause = false;
		}else{
			isPause = true;
		}
		return isPause;
	}
	
	public void setAllowShowBanner(final boolean flag){
		allowShowBanner = flag;
	}
	
	public void showBanner(final ViewGroup layout){
		if(layout == null){
			AppUtil.log("Layout is null");
			return;
		}
		if(allowShowBanner == false){
			AppUtil.log("game server:banner flag is false");
			return;
		}
		if(Noah.isConnect() == false){
			AppUtil.log("Noah is not connect");
			return;
		}
		if(Noah.getBannerFlag() == false){
			AppUtil.log("Noah server:banner flag is false");
			return;
		}
		View view = Noah.getBanner(201);
		// Also returns when the banner view is already attached to this layout, so repeated calls
		// do not remove and re-add it.
		if(view == null || view.getParent() == layout){
			AppUtil.log("failed getBanenr");
			return;
		}
		// The layout is cleared first so that the banner ends up as its only child.
		layout.removeAllViews();
		layout.addView(view);
	}
	
	public void connect(){
		AppUtil.log("connect start");
		// Posted to the UI thread, so the connection starts after this method returns, and its
		// outcome arrives through onConnect.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Noah.connect(mActivity, "NOAH_APP_ID_PLACEHOLDER",
						"NOAH_KEY_PLACEHOLDER", 0);
			}
		});
		AppUtil.log("connect end");
		return;
	}
	
	public void setGUID(String userId){
		AppUtil.log("setGUID start");
		AppUtil.log("userId:" + userId);
		if(userId == null){
			AppUtil.log("userId is null");
			return;
		}
		mUserId = userId;
		// When not connected, the GUID is left for onConnect to send, using the pending flag.
		if(Noah.isConnect()){
			Noah.setGUID(userId);
		}else{
			mIsPreparedSetGUIDFlag = true;
			connect();
		}
		AppUtil.log("setGUID end");
		return;
	}
	
	public void startOfferActivity(){
		AppUtil.log("startOfferActivity start");
		AppUtil.log("userId:" + mUserId);
		if(mUserId == null){
			AppUtil.log("UserID is not setting");
			return;
		}else if(Noah.isConnect() && Noah.getOfferFlag()){	
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Set on the UI thread just before the wall starts; isPauseWebView reads and
					// clears it.
					mOfferStartedFlag = true;
					Noah.startOfferActivity(mUserId, 0);
				}
			});
			AppUtil.log("startOfferActivity end");
			return;
		}else{
			// The user sees a short toast when the SDK is not connected or reports no offer.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(mActivity, mActivity.getString(R.string.NoahWallNotStart), Toast.LENGTH_SHORT);
					toast.show();
				}
			});
			AppUtil.log("startOfferActivity end");
			return;
		}
	}
	
	public void onPause(){
		AppUtil.log("onPuase start");
		Noah.onPause();
		AppUtil.log("onPuase end");
		return;
	}
	
	public void closeBanner(){
		if(Noah.isConnect() == false){
			AppUtil.log("not connect Noah");
			return;
		}
		Noah.closeBanner();
		return;
	}
	
	@Override
	public void onConnect(int code) {
		AppUtil.log("onConnect start");
		AppUtil.log(getStatus(code));
		switch (code) {
		case 900: // SUCCESS
			// The commit is requested on each successful connect until onCommit has answered once.
			if(mExecuteCommitFlag == false){
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Noah.commit("OFF_85752453f9dc6e93");
					}
				});
			}
			// The GUID is resent after every successful connect while the pending flag is set,
			// because only onGUID success clears the flag.
			if(mIsPreparedSetGUIDFlag){
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Noah.setGUID(mUserId);
					}
				});
			}
			mRetryConnect = DEFAULT_RETRY;
			break;
		case 901: // FAILURE
			// Example: after the third consecutive failure, the counter reaches 0, no reconnect is
			// made, and it resets to 3 for the next round.
			mRetryConnect = mRetryConnect - 1;
			if(mRetryConnect > 0){
				connect();
			} else {
				mRetryConnect = DEFAULT_RETRY;
			}
			break;
		default:
			break;
		}
		AppUtil.log("onConnect end");
	}

	@Override
	public void onCommit(int code,String OPERATOR) {
		AppUtil.log("onCommit start");
		AppUtil.log(getStatus(code));
		mExecuteCommitFlag = true;
		AppUtil.log("onCommit end");
	}

	@Override
	public void onGUID(int code) {
		AppUtil.log("onGUID start");
		AppUtil.log(getStatus(code));
		switch (code) {
		case 900: // SUCCESS
			//GUID設定成功のフラグを落とす
			mIsPreparedSetGUIDFlag = false;
			mRetryGUID = DEFAULT_RETRY;
			break;
		case 901: // FAILURE
			mRetryGUID = mRetryGUID - 1;
			if(mRetryGUID > 0){
				Noah.setGUID(mUserId);
			} else {
				mRetryGUID = DEFAULT_RETRY;
			}
			break;
		// UNCONNECTED reconnects with the pending flag set, so onConnect resends the GUID.
		// Attempts here count against the GUID counter, not the connect counter.
		case 800: // UNCONNECTED
			mRetryGUID = mRetryGUID - 1;
			if(mRetryGUID > 0){
				mIsPreparedSetGUIDFlag = true;
				connect();
			} else {
				mRetryGUID = DEFAULT_RETRY;
			}
			break;
		default:
			break;
		}
		AppUtil.log("onGUID end");
	}
	
	@Override
	public void onBanner(int code) {
		AppUtil.log(getStatus(code));
	}
	
	/**
	 * Maps a status code to a readable name for logging; an unknown code such as 123 gives
	 * "UNDEFINED(status code:123)".
	 */
	private String getStatus(int code){
		String result = "UNDEFINED";
		switch(code){
		case 900:
			result = "SUCCESS";
			break;
		case 901:
			result = "FAILURE";
			break;
		case 600:
			result = "COMMIT OVER";
			break;
		case 700:
			result = "LACK OF POINT";
			break;
		case 701:
			result = "MISMATCHING";
			break;
		case 800:
			result = "UNCONNECTED";
			break;
		case 902:
			result = "TOUCHED";
			break;
		case 903:
			result = "CLOSE";
			break;
		case 904:
			result = "CHANGED";
			break;
		}
		result = result + "(status code:" +code + ")";
		return result;
	}
}
