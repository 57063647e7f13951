package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.models.Address;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/** 用户中心接口: promotion code, coupons, delivery addresses and the teacher-link answer (signed calls). */
public class ApiUserCenter {
	/**
	 * 我的推广二维码 -> {promotion_code}
	 */
	public static void promotionCodeGet(Context context, HttpServiceRequestCallBack cb) {
		ICHttpManager.getInstance(context).requestV2("ApiUserCenter/promotionCodeGet", ICHttpManager.HttpMethod.HTTP_METHOD_POST, true, new JSONObject(), cb);
	}

	/**
	 * 优惠券列表 -> {coupons, total_count}
	 */
	public static void getCouponList(Context context, int pageIndex, HttpServiceRequestCallBack cb) {
		JSONObject params = new JSONObject();
		try {
			params.put("pageindex", pageIndex);
			params.put("pagesize", Constants.PageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).requestV2("ApiUserCenter/getCouponList", ICHttpManager.HttpMethod.HTTP_METHOD_POST, true, params, cb);
	}

	/**
	 * 订单可用的优惠券 -> {coupons}
	 */
	public static void getUsableCouponList(Context context, String orderId, HttpServiceRequestCallBack cb) {
		JSONObject params = new JSONObject();
		try {
			params.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).requestV2("ApiUserCenter/getUsableCouponList", ICHttpManager.HttpMethod.HTTP_METHOD_POST, true, params, cb);
	}

	/**
	 * 收货地址列表 -> [Address]
	 */
	public static void getMemberAddressList(Context context, HttpServiceRequestCallBack cb) {
		ICHttpManager.getInstance(context).request("ApiUserCenter/getMemberAddressList", ICHttpManager.HttpMethod.HTTP_METHOD_POST, true, new JSONObject(), cb);
	}

	/**
	 * 新增收货地址
	 */
	public static void addMemberAddress(Context context, Address address, HttpServiceRequestCallBack cb) {
		ICHttpManager.getInstance(context).request("ApiUserCenter/addMemberAddress", ICHttpManager.HttpMethod.HTTP_METHOD_POST, true, addressParams(address), cb);
	}

	/**
	 * 修改收货地址
	 */
	public static void editMemberAddress(Context context, Address address, HttpServiceRequestCallBack cb) {
		JSONObject params = addressParams(address);
		try {
			params.put("addr_id", address.getAddr_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiUserCenter/editMemberAddress", ICHttpManager.HttpMethod.HTTP_METHOD_POST, true, params, cb);
	}

	/**
	 * 回应老师的关联请求: 1 同意, 2 拒绝
	 */
	public static void agreeLinkTeacher(Context context, int agree, HttpServiceRequestCallBack cb) {
		JSONObject params = new JSONObject();
		try {
			params.put("agree", agree);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).requestV2("ApiUserCenter/agreeLinkTeacher", ICHttpManager.HttpMethod.HTTP_METHOD_POST, true, params, cb);
	}

	private static JSONObject addressParams(Address address) {
		JSONObject params = new JSONObject();
		try {
			params.put("name", address.getName());
			params.put("mobile", address.getMobile());
			params.put("prov_id", address.getProv_id());
			params.put("prov_name", address.getProv_name());
			params.put("city_id", address.getCity_id());
			params.put("city_name", address.getCity_name());
			params.put("area_id", address.getArea_id());
			params.put("area_name", address.getArea_name());
			params.put("address", address.getAddress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
}
