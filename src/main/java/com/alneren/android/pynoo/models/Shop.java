/*
 * Keeps the current shop in one process-wide instance backed by Pref keys "shop.*". getInstance
 * builds it once and loads it from Pref. saveShop and saveShopName write to Pref and then reload
 * through initShop, so the fields follow the stored values. saveShopHead writes Pref without
 * reloading.
 */
package com.alneren.android.pynoo.models;

import android.content.Context;
import android.util.Log;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.utils.LogTagFactory;
import com.alneren.android.pynoo.utils.Pref;

import org.json.JSONObject;

/**
 * public int shopId; the id of shop public String shopName; the shop name
 * 
 */
public class Shop {
	private static String TAG = LogTagFactory.tagName(Member.class);
	// the global obj
	private static Shop mInstance;
	private Context mContext;
	// the shop infor
	public int shopId;
	public String shopName;
	public String shopURLPath;
	public String shopLogoPath;

	/**
	 * shopURLPath and shopLogoPath stay null here; initShop fills them right after construction.
	 */
	public Shop(Context context) {
		mContext = context.getApplicationContext();
		shopId = -1;
		shopName = null;
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized Shop getInstance(Context context) {
		if (mInstance == null) {
			// assign first: initShop fills the fields of mInstance
			(mInstance = new Shop(context)).initShop();
		}
		return mInstance;
	}

	/**
	 * Assigns through mInstance, so it needs getInstance to have set mInstance first.
	 */
	private Shop initShop() {
		mInstance.shopId = Pref.getInt("shop.Id", mContext);
		mInstance.shopName = Pref.getString("shop.name", mContext);
		mInstance.shopURLPath = Pref.getString("shop.url.path", mContext);
		mInstance.shopLogoPath = Pref.getString("shop.logo.path", mContext);
		return mInstance;
	}

	//debug printf
	public void debugPrint(){
		Log.d(TAG, "shopId = " + mInstance.shopId);
		Log.d(TAG, "shopName = " + mInstance.shopName);	
		Log.d(TAG, "shopURLPath = " + mInstance.shopURLPath);
		Log.d(TAG, "shopLogoPath = " + mInstance.shopLogoPath);
	}
	
	// shop interface
	public Shop saveShop(int shopId) {
		Pref.saveInt("shop.Id", shopId, mContext);
		return initShop();
	}

	/**
	 * Does not call initShop, so shopLogoPath in memory changes only at the next reload.
	 */
	public void saveShopHead(String path) {
		Pref.saveString("shop.logo.path", path, mContext);
	}

	public Shop saveShopName(String shopName) {
		Pref.saveString("shop.name", shopName, mContext);
		return initShop();
	}

	public Shop saveShop(JSONObject aData) {
		// Missing keys become 0 for the id and "" for strings.
		Pref.saveInt("shop.Id", aData.optInt("shop_id", 0), mContext);
		Pref.saveString("shop.name", aData.optString("shop_name"), mContext);
		String shopPathKey = aData.optString("url_name");

		// The stored path is the base URL plus the url_name segment between slashes; url_name
		// "abc" gives BaseUrl + "/abc/".
		Pref.saveString("shop.url.path", Constants.URL.BaseUrl + "/" + shopPathKey + 
				"/", mContext);
		
		Pref.saveString("shop.logo.path", aData.optString("shoppic"), mContext);
		return initShop();
	}
}
