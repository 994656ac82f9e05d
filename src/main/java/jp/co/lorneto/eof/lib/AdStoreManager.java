/*
 * Translates in-app coin purchase IDs into the matching AdStore event IDs and reports a completed
 * purchase through AdStoreConnector. A single lazily created instance exposes sendPurchaseEvent.
 * It checks the context, looks the product up in a static map filled once at class load, and sends
 * an event only when a mapping exists.
 */
package jp.co.lorneto.eof.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.adstore.tracking.android.AdStoreConnector;
import jp.co.lorneto.crossborder.lib.AppUtil;

public class AdStoreManager {
	
	/**
	 * Created on the first getInstance call; the object holds no state of its own besides the
	 * shared static map.
	 */
	private static AdStoreManager mInstance = null;
	
	public final static String PRODUCT_ID_100  = "coin100";
	public final static String PRODUCT_ID_300  = "coin300";
	public final static String PRODUCT_ID_900  = "coin900";
	public final static String PRODUCT_ID_1500 = "coin1500";
	public final static String PRODUCT_ID_3000 = "coin3000";
	public final static String PRODUCT_ID_5000 = "coin5000";
	public final static String PRODUCT_ID_10000 = "coin10000";
	
	public final static String ADSTORE_PURCHASE_ID_100  = "fal100";
	public final static String ADSTORE_PURCHASE_ID_300  = "fal300";
	public final static String ADSTORE_PURCHASE_ID_900  = "fal900";
	public final static String ADSTORE_PURCHASE_ID_1500 = "fal1500";
	public final static String ADSTORE_PURCHASE_ID_3000 = "fal3000";
	public final static String ADSTORE_PURCHASE_ID_5000 = "fal5000";
	public final static String ADSTORE_PURCHASE_ID_10000 = "fal10000";
	
	/**
	 * Filled by the static block below: each PRODUCT_ID constant maps to the ADSTORE_PURCHASE_ID
	 * with the same coin amount, e.g. "coin900" maps to "fal900".
	 */
	private static final Map<String, String> mGoogle2AdStoreIdMap = new HashMap<String, String>();
	static{
		//課金ID→ＡＤストア用id変換マップ
		mGoogle2AdStoreIdMap.put(PRODUCT_ID_100 , ADSTORE_PURCHASE_ID_100);
		mGoogle2AdStoreIdMap.put(PRODUCT_ID_300 , ADSTORE_PURCHASE_ID_300);
		mGoogle2AdStoreIdMap.put(PRODUCT_ID_900 , ADSTORE_PURCHASE_ID_900);
		mGoogle2AdStoreIdMap.put(PRODUCT_ID_1500, ADSTORE_PURCHASE_ID_1500);
		mGoogle2AdStoreIdMap.put(PRODUCT_ID_3000, ADSTORE_PURCHASE_ID_3000);
		mGoogle2AdStoreIdMap.put(PRODUCT_ID_5000, ADSTORE_PURCHASE_ID_5000);
		mGoogle2AdStoreIdMap.put(PRODUCT_ID_10000, ADSTORE_PURCHASE_ID_10000);
	}
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private AdStoreManager(){};
	
	public static AdStoreManager getInstance() {
		if(mInstance == null) {
			mInstance = new AdStoreManager();
		}
		return mInstance;
	}
	
	
	/**
	 * ＡＤストア用のidに変換して返す
	 * @param purchaseId　グーグル課金用id
	 * @return　ads用id
	 */
	private String getAdStorePurchaseId(final String purchaseId){
		// Stays null both for a null ID and for an ID not in the map, e.g. "coin200".
		String adStoreID = null;
		if(purchaseId != null){
			adStoreID = mGoogle2AdStoreIdMap.get(purchaseId);
		}
		return adStoreID;
	}
	
	
	/**
	 * ＡＤストア用の課金イベント送信
	 * @param context アプリのコンテキスト
	 * @param purchaseId　グーグルの購入用id
	 */
	public void sendPurchaseEvent(final Context context,final String purchaseId){
		if(context == null){
			return;
		}
		// An unknown or null product ID gives null here, so that purchase is not reported and no
		// error is raised.
		String adStoreID = getAdStorePurchaseId(purchaseId);
		if(adStoreID != null){
			// The event is sent with the application context taken from the given context, not
			// with the context itself.
			AppUtil.log("sendPurchaseEvent: " + adStoreID);
			//課金イベントのログ送信
			AdStoreConnector.event(context.getApplicationContext(), adStoreID);
		}
	}

}
