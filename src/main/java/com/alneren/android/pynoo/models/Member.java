/*
 * Keeps the logged-in member in one process-wide instance and mirrors its fields in Pref storage
 * under "member.*" keys. getInstance builds the instance once and loads it from Pref. Each save
 * method writes to Pref first and then reloads through initMember, so the stored values stay the
 * source of truth. clearUserInfo resets the stored member and shop keys and the matching in-memory
 * fields on logout.
 */
package com.alneren.android.pynoo.models;

import android.content.Context;
import android.util.Log;

import com.alneren.android.pynoo.utils.LogTagFactory;
import com.alneren.android.pynoo.utils.Pref;

import org.json.JSONObject;

/**
 * the member/login infor
 * 
 * public String username; 用户名
 * public String password; 密码
 * 
 */
public class Member {
	private static String 	 TAG 		 = LogTagFactory.tagName(Member.class);
	// the global obj
	private static Member 	 mInstance;
	private        Context   mContext;
	// the member infor
	public         int       memberId;
	public         int       isBinding;
	public         String    sessionId;
	public         String    username;
	public         String    password;
	public         boolean   autoLogin;

	public Member(Context context) {
		mContext   = context;
		memberId   = -1;
		isBinding  = 0;
		sessionId  = null;
		username   = null;
		password   = null;
		autoLogin  = false;
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. The application context
	 * is stored instead of the caller's context.
	 */
	public static synchronized Member getInstance(Context context) {
		if (mInstance == null) {
			// assign first: initMember fills the fields of mInstance
			(mInstance = new Member(context.getApplicationContext()))
					.initMember();
		}
		return mInstance;
	}

	/**
	 * Writes into mInstance rather than this, so it relies on getInstance having assigned
	 * mInstance before the first call.
	 */
	private Member initMember() {
		mInstance.memberId = Pref.getInt("member.memberId", mContext);
		mInstance.isBinding = Pref.getInt("member.isBinding", mContext);
		mInstance.sessionId = Pref.getString("member.sessionId", mContext);
		mInstance.username = Pref.getString("member.username", mContext);
		mInstance.password = Pref.getString("member.password", mContext);
		// Only autoLogin passes an explicit default here (false); the other reads depend on Pref's
		// own defaults.
		mInstance.autoLogin = Pref.getBoolean("member.autoLogin", false, mContext);

		return mInstance;
	}

	/**
	 * 登出退出的时候 把数据要清空
	 */
	public void clearUserInfo() {
		// Logout also resets the stored shop keys, but only in Pref; any Shop instance keeps its
		// fields until it reloads.
		Pref.saveInt("shop.Id",       0,        mContext);
		Pref.saveString("shop.name",	    "",       mContext);
		Pref.saveString("shop.url.path",    "",       mContext);
		Pref.saveString("shop.logo.path",   "",       mContext);

		// username is not reset, so the last account name is still stored after logout.
		Pref.saveString("member.password",  "", mContext);
		Pref.saveInt("member.memberId", -1, mContext);
		Pref.saveInt("member.isBinding", 0, mContext);
		Pref.saveString("member.sessionId", "", mContext);
		Pref.saveBoolean("member.autoLogin", false, mContext);

		// Matches the in-memory fields to the values just written, without reading Pref back.
		password  = "";
		autoLogin = false;
		memberId  = -1;
		isBinding = 0;
		sessionId = "";
	}
	//debug printf
	public void debugPrint(){
		Log.d(TAG, "memberId = " + mInstance.memberId);
		Log.d(TAG, "isBinding = " + mInstance.isBinding);
		Log.d(TAG, "sessionId = " + mInstance.sessionId);
		Log.d(TAG, "username = " + mInstance.username);
		Log.d(TAG, "autoLogin = " + mInstance.autoLogin);
	}

	// member interface
	public Member saveLoginInfo(String username, String password, boolean autoLogin) {
		Pref.saveString("member.username", username, mContext);
		Pref.saveString("member.password", password, mContext);
		Pref.saveBoolean("member.autoLogin", autoLogin, mContext);
		return initMember();
	}
	public Member saveMemberInfo(JSONObject aData) {
		// optInt gives 0 and optString gives "" when a key is missing, so an incomplete response
		// stores memberId 0 rather than -1.
		Pref.saveInt("member.memberId",  aData.optInt("member_id"),    mContext);
		Pref.saveInt("member.isBinding", aData.optInt("is_binding"),   mContext);
		Pref.saveString("member.sessionId", aData.optString("session_id"), mContext);
		return initMember();
	}
	
	/**
	 * Writes Pref only; the in-memory username and password keep their old values until a later
	 * save calls initMember.
	 */
	public void savePassW(String username,String password){
		Pref.saveString("member.username", username, mContext);
		Pref.saveString("member.password", password, mContext);
	}
}
