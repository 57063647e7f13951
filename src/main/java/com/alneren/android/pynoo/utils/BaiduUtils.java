/*
 * Sends this device's push channel and user ids to the server for the current member. Nothing is
 * sent while either stored id is empty or the member id is zero or below, so calling it early is
 * harmless and a later call sends the ids. The result of the request is only logged.
 */
package com.alneren.android.pynoo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.APIMessageRequest;
import com.alneren.android.pynoo.service.ICHttpManager;

/**
 * Baidu push helpers: bindBaidu tells the server the push ids that MyPushMessageReceiverPinLu.onBind
 * stored, so it can push to this member; logStringCache keeps the receiver's log.
 */
public class BaiduUtils {
	private static final String TAG = LogTagFactory.tagName(BaiduUtils.class);

	public static String logStringCache = "";

	/** Sends the stored channel and user ids for the logged-in member (ApiMessage/setBaiduPush). */
	public static void bindBaidu(Context context) {
		String channelId = Pref.getString("push_channelId", context);
		String userId = Pref.getString("push_userId", context);
		// All three checks must pass before any request; an empty channel or user id, or a member
		// id of 0, returns at once without contacting the server.
		if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userId) || Member.getInstance(context).memberId <= 0) {
			return;
		}
		// Neither callback retries or stores anything, so a failed send stays unsent until
		// bindBaidu is called again.
		APIMessageRequest.setBaiduPush(context, channelId, userId, new ICHttpManager.HttpServiceRequestCallBack() {
			@Override
			public void onSuccess(Object request, Object result) {
				Log.d(TAG, "push ids sent");
			}

			@Override
			public void onFailure(Object request, Object result) {
				Log.d(TAG, "push ids not sent: " + result);
			}
		});
	}
}
