/*
 * Static wrappers for the cart endpoints. Each method builds an optional JSON body and passes it
 * to ICHttpManager.getInstance(context).requestV2 with the flag set to true, and results come back
 * only through the callback. No state is kept between calls.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;
import android.text.TextUtils;

import com.alneren.android.pynoo.models.CartItem;
import com.alneren.android.pynoo.models.ListItemModel;
import com.alneren.android.pynoo.service.ICHttpManager.HttpMethod;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCartRequest {
	
	/**
	 * 获取购物车列表
	 * */
	public static void fetchCartList(Context context, HttpServiceRequestCallBack callBack) {
		ICHttpManager.getInstance(context).requestV2("ApiCarts/carts", HttpMethod.HTTP_METHOD_GET, true, null, callBack);
	}

	/**
	 * 更新购物车
	 * */
	public static void update(Context context, List<ListItemModel> itemModels, HttpServiceRequestCallBack callBack) {
		// An empty list returns before any request is made, so the callback is never called; a
		// caller waiting on it must handle this case itself.
		if(itemModels.size() == 0){
			return ;
		}
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		ListItemModel itemModelTemp = null;
		try {
			for (int i = 0; i < itemModels.size(); i++) {
				itemModelTemp = itemModels.get(i);
				// Rows whose data is not a CartItem are skipped, so three rows holding two
				// CartItems yield two {cart_id, num} entries. If none qualify, "carts" is sent as
				// an empty array.
				if(itemModelTemp.getData() instanceof CartItem){
					CartItem cartItem = (CartItem)itemModelTemp.getData();
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("cart_id", cartItem.getCart_id());
					jsonObjectTemp.put("num", cartItem.getNum());
					jsonArray.put(jsonObjectTemp);
				}
			}
			jsonObject.put("carts", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).requestV2("ApiCarts/updateCart", HttpMethod.HTTP_METHOD_POST, true, jsonObject, callBack);
	}
	
	/**
	 * 删除购物车
	 * */
	public static void delete(Context context, HashMap<String, String> cartIds, HttpServiceRequestCallBack callBack) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Only the map's keys are used, joined with commas: keys 3 and 7 give "3,7" in HashMap
			// order, which is unspecified. The values are ignored, and an empty map sends "".
			jsonObject.put("cart_ids", TextUtils.join(",", cartIds.keySet()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).requestV2("ApiCarts/deleteCart", HttpMethod.HTTP_METHOD_POST, true, jsonObject, callBack);
	}

	/**
	 * 加入购物车
	 * */
	public static void add(Context context, String goods_id, String product_id, int num, int op_type, HttpServiceRequestCallBack callBack) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("goods_id", goods_id);
			jsonObject.put("product_id", product_id);
			jsonObject.put("op_type", op_type);
			jsonObject.put("num", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).requestV2("ApiCarts/addCart", HttpMethod.HTTP_METHOD_POST, true, jsonObject, callBack);
	}



}
