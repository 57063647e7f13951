/*
 * Builds JSON request bodies for product and traceability calls and hands each one to
 * ICHttpManager as a POST. Every method is static and keeps no state of its own. Each reads the
 * current member_id and session_id from Member.getInstance(context), and most also add shop_id
 * from Shop.getInstance(context). It then adds its own fields and passes the body with the
 * caller's callback, so the reply arrives only through cb. Picture lists are handled the same way
 * in three places: entries equal to the text "null" are dropped, and Constants.URL.BaseUrl is cut
 * out of each path before the path is wrapped as a pic object. A JSONException while filling
 * params is printed, and the request is still sent with whatever keys were set by then.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.SProductModel;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品接口
 */
public class ApiProducts {
	/**
	 * Requests one page of the shop's products, filtered by type, ordertype and keyword. Page
	 * numbers go out as strings: pageIndex 2 and pageSize 20 become "2" and "20", while
	 * ApiPurchase.getPurchaseList sends them as numbers. A null type, ordertype or keyword makes
	 * JSONObject.put drop that key rather than send a null value.
	 */
	public static void getProductsList(Context context, String type, String ordertype, String keyword, int pageIndex, int pageSize, HttpServiceRequestCallBack cb) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("member_id", Member.getInstance(context).memberId);
			params.put("session_id", Member.getInstance(context).sessionId);
			params.put("shop_id", Shop.getInstance(context).shopId);
			params.put("type", type);
			params.put("ordertype", ordertype);
			params.put("keyword", keyword);
			params.put("pageindex", String.valueOf(pageIndex));
			params.put("pagesize", String.valueOf(pageSize));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiProducts/getProductsList", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
	}

    /**
     * Asks for the deletion of one product of the current shop. The endpoint path keeps the
     * spelling doDeleteProudcts, so the string must match the server action exactly as written.
     */
    public static void doDeleteProudcts(Context context, String product_id, HttpServiceRequestCallBack cb) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("shop_id", Shop.getInstance(context).shopId);
            params.put("product_id", product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProducts/doDeleteProudcts", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }

    /**
     * Sends is_best_status under the key is_recommend and product_ids as one string. It sends no
     * shop_id and goes through requestV2 instead of request.
     */
    public static void setBestProduct(Context context, String product_ids, String is_best_status, HttpServiceRequestCallBack cb) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("product_ids", product_ids);
            params.put("is_recommend", is_best_status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiProducts/setBestProduct", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }

    /**
     * Sends the full edited product: its id, name and pictures, the existing goods under goods and
     * the added goods under newgoods. Values are placed by position, not by argument name, so
     * freight is sent as price and memo as store. images, old_goods and new_goods must be
     * non-null, and images must hold no null element, because each is iterated, or has equals
     * called on it, outside any try.
     */
    public static void doSaveProudcts(Context context, String product_id, String product_name, ArrayList<String> images, String freight, String memo, String is_best, ArrayList<SProductModel> old_goods, ArrayList<SProductModel> new_goods, HttpServiceRequestCallBack cb) {
        ArrayList<String> picArray = new ArrayList<String>();
        for (String pic : images) {
            // Drops entries that are the literal text "null"; this check does not catch null
            // references.
            if (!pic.equals("null")) {
                picArray.add(pic);
            }
        }
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("shop_id", Shop.getInstance(context).shopId);
            params.put("product_id", product_id);
            params.put("name", product_name);
            JSONArray array = new JSONArray();
            for (int i = 0; i < picArray.size(); i++) {
                // Each picture has its own catch, so a picture whose put fails is left out while
                // the rest are still sent.
                try {
                    JSONObject temp = new JSONObject();
                    // String.replace removes every occurrence of the base URL. A full address such
                    // as BaseUrl + "upload/a.jpg" goes out as "upload/a.jpg", and a path that
                    // lacks the base URL is sent unchanged.
                    temp.put("pic", picArray.get(i).replace(Constants.URL.BaseUrl, ""));
                    array.put(temp);
                } catch (Exception e) {
                }
            }
            params.put("product_pic", array);
            params.put("price", freight);
            params.put("store", memo);
            params.put("is_best", is_best);
            JSONArray oldgoods = new JSONArray();
            for (int i = 0; i < old_goods.size(); i++) {
                try {
                    // Each SProductModel is turned into JSON by its own toJSONObject. A model that
                    // throws is skipped and the others are kept, so the goods array can be shorter
                    // than old_goods.
                    oldgoods.put(old_goods.get(i).toJSONObject());
                } catch (Exception e) {
                }
            }
            params.put("goods", oldgoods);
            JSONArray newgoods = new JSONArray();
            for (int i = 0; i < new_goods.size(); i++) {
                try {
                    newgoods.put(new_goods.get(i).toJSONObject());
                } catch (Exception e) {
                }
            }
            params.put("newgoods", newgoods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProducts/doSaveProudcts", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }

    /**
     * Builds the same body as doSaveProudcts, but without product_id and with all goods in a
     * single goods array and no newgoods. Here too freight and memo go out as price and store.
     */
    public static void addProducts(Context context, String product_name, ArrayList<String> images, String freight, String memo, String is_best, ArrayList<SProductModel> goods, HttpServiceRequestCallBack cb) {
        ArrayList<String> picArray = new ArrayList<String>();
        for (String pic : images) {
            if (!pic.equals("null")) {
                picArray.add(pic);
            }
        }
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("shop_id", Shop.getInstance(context).shopId);
            params.put("name", product_name);
            JSONArray array = new JSONArray();
            for (int i = 0; i < picArray.size(); i++) {
                try {
                    JSONObject temp = new JSONObject();
                    temp.put("pic", picArray.get(i).replace(Constants.URL.BaseUrl, ""));
                    array.put(temp);
                } catch (Exception e) {
                }
            }
            params.put("product_pic", array);
            params.put("price", freight);
            params.put("store", memo);
            params.put("is_best", is_best);
            JSONArray addgoods = new JSONArray();
            for (int i = 0; i < goods.size(); i++) {
                try {
                    addgoods.put(goods.get(i).toJSONObject());
                } catch (Exception e) {
                }
            }
            params.put("goods", addgoods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProducts/addProducts", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }

    /**
     * Fetches one product scoped by shop_id. getProductsByID below asks with only member, session
     * and product_id, with no shop_id, at a different endpoint.
     */
    public static void getProductsInfo(Context context, String product_id, HttpServiceRequestCallBack cb) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("shop_id", Shop.getInstance(context).shopId);
            params.put("product_id", product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProducts/getProductsInfo", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }

	public static void getProductsByID(Context context, String product_id, HttpServiceRequestCallBack cb) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("member_id", Member.getInstance(context).memberId);
			params.put("session_id", Member.getInstance(context).sessionId);
			params.put("product_id", product_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiProducts/getProductsByID", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
	}

    /**
     * Posts a traceability record for a product to ApiTraceability/addTraceability rather than to
     * an ApiProducts path. Keys are filled by argument position, so an argument's name does not
     * tell its key. For example, origin goes to origin, but plant_time goes to production_cycle,
     * provider to production_date and sell_shelf_time to mode_transport. No shop_id is sent, and
     * the pictures go under pics rather than product_pic.
     */
    public static void SaveTraced(Context context, String product_name, String product_id, String origin, ArrayList<String> certPics, String plant_time, String leng_time, String leave_factory, String destroy, String products, String provider, String shiped_time, String shiped_code, String shiped_user, String shiped_quality_time, String shiped_quality_control, String transit, String transit_connect_info, String transit_connect_area, String transit_charge, String transit_leave_time, String transit_arrival_time, String sell, String sell_user, String sell_warehouse_time, String sell_shelf_time, String memo,String id,HttpServiceRequestCallBack cb) {
        ArrayList<String> picArray = new ArrayList<String>();
        for (String pic : certPics) {
            if (!pic.equals("null")) {
                picArray.add(pic);
            }
        }
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("product_id", product_id);
            params.put("name", product_name);
            params.put("origin", origin);
            params.put("production_cycle", plant_time);
            params.put("expiration", leng_time);
            params.put("licence", leave_factory);
            params.put("quarantine", destroy);
            params.put("manufacturers", products);
            params.put("production_date", provider);
            params.put("manufacture_date", shiped_time);
            params.put("factory_batch", shiped_code);
            params.put("putaway_quality_inspector", shiped_user);
            params.put("quality_date", shiped_quality_time);
            params.put("dealer", shiped_quality_control);
            params.put("contact_way", transit);
            params.put("sells_to_area", transit_connect_info);
            params.put("charge", transit_connect_area);
            params.put("departure_date", transit_charge);
            params.put("arrival_date", transit_leave_time);
            params.put("merchant", transit_arrival_time);
            params.put("warehouse_quality_inspector", sell);
            params.put("warehouse_date", sell_user);
            params.put("putaway_date", sell_warehouse_time);
            params.put("mode_transport", sell_shelf_time);
            params.put("remark", memo);
			// The id key is added only for a non-empty id, so passing "" leaves it out of the
			// body. id must not be null, because equals is called on it.
			if (!id.equals("")) {
				params.put("id", id);
			}
            JSONArray array = new JSONArray();
            for (int i = 0; i < picArray.size(); i++) {
                try {
                    JSONObject temp = new JSONObject();
                    temp.put("pic", picArray.get(i).replace(Constants.URL.BaseUrl, ""));
                    array.put(temp);
                } catch (Exception e) {
                }
            }
            params.put("pics", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiTraceability/addTraceability", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }

    /**
     * Requests the traceability data for product_id from ApiTraceability/getTraceability, the same
     * controller that SaveTraced posts to. It sends no shop_id.
     */
    public static void getTracedDetail(Context context, String product_id, HttpServiceRequestCallBack cb) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(context).memberId);
            params.put("session_id", Member.getInstance(context).sessionId);
            params.put("product_id", product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiTraceability/getTraceability", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, params, cb);
    }
}
