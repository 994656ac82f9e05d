/*
 * Wraps a Google Analytics Tracker to send three kinds of event: invite touches labelled by the
 * URL scheme used to share, evaluation-screen results, and launches from push notifications. The
 * constructor builds the scheme-to-label table and gets a tracker for the property ID. setContext
 * and setPropertyID can redo these steps later, and setPropertyID needs a GoogleAnalytics instance
 * obtained beforehand. Every send method does nothing while the tracker is null, so a failed setup
 * drops events without an error.
 */
package jp.co.lorneto.eof.lib;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Analytics {

	//eventカテゴリ
	public enum TrackingCategory{
		invite,
		debug_invite,
		init,
		debug_init,
		launch_from,
		debug_launch_from,
	}
	
	//eventアクション
	public enum TrackingAction{
		touch,
		evaluate,
		gcm, // push launch
	}
	
	//eventラベル
	public enum TrackingEvaluationLabel{
		normal_finish,
		error_finish,
		first_start,
	}

	/**
	 * Null until a GoogleAnalytics instance hands back a tracker; each send method checks it
	 * before use.
	 */
	private Tracker mTracker = null;
	private GoogleAnalytics mGAInstance = null;

	/**
	 * 招待データのtrackingLabelと表現するための正規表現
	 */
	Map<String, String> mInviteLabelMap = null;
	
	/**
	 * コンストラクタ
	 * @param propertyID GAプロパティID
	 * @param context アプリケーションコンテキスト
	 */
	public Analytics(String propertyID, Context context) {
		// LinkedHashMap keeps insertion order, which is the order makeInviteTrackingLabelString
		// tries the prefixes, so the first listed prefix that matches wins.
		mInviteLabelMap = new LinkedHashMap<String, String>();
		mInviteLabelMap.put("line://", "line");
		mInviteLabelMap.put("twitter://", "twitter");
		mInviteLabelMap.put("kakaolink://", "kakao");
		mInviteLabelMap.put("mailto:", "mail");
		
		// If no instance is returned, the tracker stays null and all send methods become no-ops.
		mGAInstance = GoogleAnalytics.getInstance(context);
		if (mGAInstance != null) {
			mTracker = mGAInstance.getTracker(propertyID);
		}
	}
	
	/**
	 * コンテキストを設定する
	 * @param context コンテキスト
	 * @return true:成功 false:失敗
	 */
	public boolean setContext(Context context) {
		// Only the instance is replaced; the old tracker stays in use until setPropertyID is
		// called again.
		mGAInstance = GoogleAnalytics.getInstance(context);
		return (mGAInstance != null);
	}
	
	/**
	 * GoogleAnalyticsのプロパティidをセットしてトラッカーを作成する
	 * @param propertyID　プロパティID
	 * @return true:成功 false:失敗
	 */
	public boolean setPropertyID(String propertyID) {
		// With no GoogleAnalytics instance, the current tracker is left unchanged and false is
		// returned.
		if (mGAInstance != null) {
			mTracker = mGAInstance.getTracker(propertyID);
			return (mTracker != null);
		}
		return false;
	}
	
	/**
	 * コンテキストを設定してプロパティIDのトラッカーを作成する
	 * @param propertyID GAプロパティID
	 * @param context アプリケーションコンテキスト
	 * @return true:成功 false:失敗
	 */
	public boolean setPropertyID(String propertyID, Context context) {
		if (setContext(context)) {
			return setPropertyID(propertyID);
		} else {
			return false;
		}
	}
	
	/**
	 * 招待イベントのトラッキングを送る
	 * @param urlScheme アプリを起動するURLスキーム。line://ogw/***など
	 */
	public void sendInviteEvent(final String urlScheme) {
		if(mTracker != null){
			// Each invite event carries the value 1, so the count of invites comes from summing
			// values per label.
			final long trackingValue = 1;
			final String trackingCategoryString = TrackingCategory.invite.toString();
			final String trackingActionString = TrackingAction.touch.toString();
			final String trackingLabelString = makeInviteTrackingLabelString(urlScheme);

			if(trackingLabelString != null){
				mTracker.sendEvent(trackingCategoryString, trackingActionString, trackingLabelString, trackingValue);
			}
			
		}
	}
	
	/**
	 * 評価画面表示のトラッキングを送る
	 * @param label　ラベル
	 */
	public void sendEvaluateEvent(final TrackingEvaluationLabel label, final long value) {
		if(mTracker != null){
			final String trackingCategoryString = TrackingCategory.init.toString();
			final String trackingActionString = TrackingAction.evaluate.toString();
			
			// The category is init and the action is evaluate. The label is the enum name, such as
			// first_start, so label must not be null, and the value comes from the caller.
			mTracker.sendEvent(trackingCategoryString, trackingActionString, label.toString(), value);

		}
	}
	
	/**
	 * pushからの起動のトラッキングを送る
	 * @param trackingLabelString ユーザーのトラッキングデータ
	 */
	public void sendLaunchFromEvent(final String trackingLabelString) {
		if(mTracker != null){
			final long trackingValue = 1;
			final String trackingCategoryString = TrackingCategory.launch_from.toString();
			final String trackingActionString = TrackingAction.gcm.toString();
			
			// The caller's label is sent unchanged, under category launch_from and action gcm with
			// the value 1.
			mTracker.sendEvent(trackingCategoryString, trackingActionString, trackingLabelString, trackingValue);
			
		}
	}
	
	
	/**
	 * 引数のurlScheme（アプリのURLスキーム）を招待データに使う文字データにして返す
	 * @param urlScheme アプリを起動するURLスキーム。line://ogw/***など
	 * @return 招待データ
	 */
	private String makeInviteTrackingLabelString(final String urlScheme) {
		String trackingUrlString = null;
		
		// mInviteLabelMapの順番で配列に対して正規表現のパターンにマッチするかを調べる
		// マッチしたmapのvalue値を返す
		Set<Map.Entry<String,String>> mapEntries = mInviteLabelMap.entrySet();
		for (Map.Entry<String, String> entry : mapEntries) {
			// Each key is compiled as a regular expression, and the characters in the current keys
			// all match themselves.
			Pattern pattern = Pattern.compile(entry.getKey());
			Matcher m = pattern.matcher(urlScheme);
			if (m.lookingAt()) {
				trackingUrlString = entry.getValue();
				break;
			}
		}
		
		// Null when no prefix matched.
		return trackingUrlString;
	}
	
	/**
	 * May return null when setup failed; callers that use it directly must check.
	 */
	public Tracker getTracker() {
		return mTracker;
	}
	
	
}
