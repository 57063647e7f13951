/*
 * Wraps the order endpoints: count, paged list, detail, payment, cancel, delivery confirmation and
 * payment-result notice. Each is a static call that builds a JSON body and posts it through
 * ICHttpManager with the caller's callback, so results reach the caller only through cb. Every
 * call except notifyPayResult starts from the member_id and session_id held by
 * Member.getInstance(context), and none adds shop_id. A JSONException is printed and the partly
 * filled body is still sent.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;
import com.alneren.android.pynoo.utils.UtilsMD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单接口
 */
public class ApiPurchase {
	public static void getPurchaseCount(Context context, HttpServiceRequestCallBack cb) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("member_id", Member.getInstance(context).memberId);
			params.put("session_id", Member.getInstance(context).sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPurchase/getPurchaseCount", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
	}

	/**
	 * Page numbers are sent here as JSON numbers. keyword is added only when it is neither null
	 * nor empty, so "" and null both mean no search term.
	 */
	public static void getPurchaseList(Context context, String type, String keyword, int pageIndex, int pageSize, HttpServiceRequestCallBack cb) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("member_id", Member.getInstance(context).memberId);
			params.put("session_id", Member.getInstance(context).sessionId);
			params.put("type", type);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
			if (keyword != null && !"".equals(keyword))
				params.put("keyword", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPurchase/getPurchaseList", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
	}

	public static void getPurchaseByID(Context context, String order_id, HttpServiceRequestCallBack cb) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("member_id", Member.getInstance(context).memberId);
			params.put("session_id", Member.getInstance(context).sessionId);
			params.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPurchase/getPurchaseByID", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
	}

	/**
	 * Pays one order. The password is sent as the result of UtilsMD5.Md5 rather than as the
	 * argument itself. coupon_id is added only when it is not "", so coupon_id must be non-null.
	 */
	public static void doPayPurchase(Context context, String order_id, String balance, String paytype, String advance_pwd, String coupon_id, HttpServiceRequestCallBack cb) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("member_id", Member.getInstance(context).memberId);
			params.put("session_id", Member.getInstance(context).sessionId);
			params.put("order_id", order_id);
			params.put("balance", balance);
			params.put("paytype", paytype);
			params.put("advance_pwd", UtilsMD5.Md5(advance_pwd));
			if (!coupon_id.equals("")) {
				params.put("coupon_id", coupon_id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPurchase/doPayPurchase", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
	}

	/**
	 * This is the only call here without member_id and session_id. out_trade_no is sent under the
	 * key order_id through requestV2, with the flag set to true where every other call passes
	 * false.
	 */
	public static void notifyPayResult(Context context, String out_trade_no, HttpServiceRequestCallBack cb) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("order_id", out_trade_no);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).requestV2("ApiPurchase/notifyPayResult", ICHttpManager.HttpMethod.HTTP_METHOD_POST, true, params, cb);
	}

	/**
	 * Cancel and confirmDeliveryByID send the same three keys and differ only in endpoint.
	 */
	public static void cancelPurchase(Context context, String order_id, HttpServiceRequestCallBack cb) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("member_id", Member.getInstance(context).memberId);
			params.put("session_id", Member.getInstance(context).sessionId);
			params.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPurchase/cancelPurchase", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
	}

	public static void confirmDeliveryByID(Context context, String order_id, HttpServiceRequestCallBack cb) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("member_id", Member.getInstance(context).memberId);
			params.put("session_id", Member.getInstance(context).sessionId);
			params.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPurchase/confirmDeliveryByID", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
	}
}
