/*
 * Builds request bodies for checkout and account balance calls and posts them through
 * ICHttpManager. getPurchasePromoPrice, getPurchaseFreight_V2 and createPurchase all read the
 * static Cart.cartproducts list at call time. They send only items whose getIsCheck() is "1", each
 * as product_id, goods_id and itemnum, so the cart's check state must be set before any of them is
 * called. doRecharge, doAdvance_v2 and checkAdvancePoundage send only member, session and amount
 * fields. The last two share the type and advance keys, and doAdvance_v2 also adds the hashed
 * password.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Cart;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;
import com.alneren.android.pynoo.utils.UtilsMD5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值接口
 */
public class ApiRecharge {
	/**
	 * Sends the checked cart items to ApiPurchase/getPurchasePromoPrice through requestV2. With
	 * three cart items of which only the second is checked, product holds one object. With none
	 * checked, product is an empty array rather than absent.
	 */
	public static void getPurchasePromoPrice(Context context, HttpServiceRequestCallBack cb) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("member_id", Member.getInstance(context).memberId);
			params.put("session_id", Member.getInstance(context).sessionId);
			JSONArray array_product = new JSONArray();
			for (int i = 0; i < Cart.cartproducts.size(); i++) {
                //判断是否选中
                JSONObject temp = new JSONObject();
                // The element is cast to Cart before getIsCheck is called, while the puts below
                // read the same index through Cart.cartproducts.
                if (((Cart) Cart.getCartproducts().get(i)).getIsCheck().equals("1")) {
                    temp.put("product_id", Cart.cartproducts.get(i).productid);
                    temp.put("goods_id", Cart.cartproducts.get(i).productmodelid);
                    temp.put("itemnum", Cart.cartproducts.get(i).productcount);
                    array_product.put(temp);
                }
			}
			params.put("product", array_product);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).requestV2("ApiPurchase/getPurchasePromoPrice", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
	}

    /**
     * Creates an order from the checked cart items, plus the receiver as ship_name, the phone as
     * ship_mobile, the area and address, and content sent as memo.
     */
    public static void createPurchase(Context context, String receiver, String receive_phone, String loc_prov_city_area, String receive_address, String content, HttpServiceRequestCallBack cb) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            JSONArray array_product = new JSONArray();
            for (int i = 0; i < Cart.cartproducts.size(); i++) {
                // Each item here has its own catch, so an item that throws is left out and the
                // rest are still sent.
                try {
                    //判断是否选中
                    JSONObject temp = new JSONObject();
                    if (Cart.cartproducts.get(i).getIsCheck().equals("1")) {
                        temp.put("product_id", Cart.cartproducts.get(i).productid);
                        temp.put("goods_id", Cart.cartproducts.get(i).productmodelid);
                        temp.put("itemnum", Cart.cartproducts.get(i).productcount);
                        array_product.put(temp);
                    }
                } catch (Exception e) {
                }
            }
            params.put("product", array_product);
            params.put("ship_name", receiver);
            params.put("ship_mobile", receive_phone);
            params.put("ship_area", loc_prov_city_area);
            params.put("ship_addr", receive_address);
            params.put("memo", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiPurchase/createPurchase", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }

    /**
     * Asks for freight on the checked items to the given province, city and area. It goes through
     * request, not requestV2, and posts to an ApiPurchase path although it lives in this class.
     */
    public static void getPurchaseFreight_V2(Context context, String prov, String city, String area, HttpServiceRequestCallBack cb) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("prov", prov);
            params.put("city", city);
            params.put("area", area);
            JSONArray array_product = new JSONArray();
            for (int i = 0; i < Cart.cartproducts.size(); i++) {
                //判断是否选中
                JSONObject temp = new JSONObject();
                if (((Cart) Cart.getCartproducts().get(i)).getIsCheck().equals("1")) {
                    temp.put("product_id", Cart.cartproducts.get(i).productid);
                    temp.put("goods_id", Cart.cartproducts.get(i).productmodelid);
                    temp.put("itemnum", Cart.cartproducts.get(i).productcount);
                    array_product.put(temp);
                }
            }
            params.put("product", array_product);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiPurchase/getPurchaseFreight_V2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }

    /**
     * Sends the recharge amount as the caller's string, unchanged.
     */
    public static void doRecharge(Context context, String recharge, HttpServiceRequestCallBack cb) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("recharge", recharge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiRecharge/doRecharge", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }

    /**
     * Sends paytype under type and the amount under advance. The password is passed through
     * UtilsMD5.Md5, as in ApiPurchase.doPayPurchase.
     */
    public static void doAdvance_v2(Context context, String paytype, String advance_available, String advance_pwd, HttpServiceRequestCallBack cb) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("type", paytype);
            params.put("advance", advance_available);
            params.put("advance_pwd", UtilsMD5.Md5(advance_pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiRecharge/doAdvance_v2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }

    /**
     * Sends the same type and advance pair as doAdvance_v2 but takes no password.
     */
    public static void checkAdvancePoundage(Context context, String paytype, String advance_available, HttpServiceRequestCallBack cb) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("type", paytype);
            params.put("advance", advance_available);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiRecharge/checkAdvancePoundage", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }
}
