/*
 * Wraps the product-centre endpoints: home pages, product search and detail, brand and price-range
 * lists, favourites and the category tree. Most methods build a JSON body that starts with
 * member_id and session_id from Member.getInstance(context) and send it by POST through request or
 * requestV2. getCategories and getSubCategories instead send a GET through requestV2 with the
 * third argument true and no session fields. None of the methods return a value, so results reach
 * the caller only through the callback. A JSONException is printed and the request is still sent
 * with the fields added so far.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.ICHttpManager.HttpMethod;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品相关接口
 *
 */
public class ApiProductCenterRequest {

    /**
     * 获取首页
     *
     * @param context
     * @param callBack
     */
    public static void getProductCenterHome(final Context context, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This home endpoint goes through requestV2, while getHomePage below uses request.
        ICHttpManager.getInstance(context).requestV2("ApiProductCenter/getProductCenterHome", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 商品搜索列表
     *
     * @param context
     * @param catId    商品分类ID
     * @param brandId  品牌ID
     * @param Keyword  搜索关键字
     * @param range    区间范围
     * @param ordertype 排序方式
     * @param pageIndex 页码
     * @param callBack
     */
    public static void getProductList(final Context context, String catId, String suggestName, String Keyword, String brandId, String range, String queryName, String queryForm, String ordertype, int pageIndex, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);

            // range is left out when it is null, empty or "0", so "0" is handled the same as no
            // range; e.g. range "0" sends no range key, while "1" sends range "1".
            if ((range != null) && (!range.equals("")) && (!range.equals("0"))) {
                jParams.put("range", range);
            }
            // The other optional filters are added only when non-null and non-empty; suggestName
            // goes under suggest_name and queryName under query.
            if ((brandId != null) && (!brandId.equals(""))) {
                jParams.put("brand_id", brandId);
            }
            if ((catId != null) && (!catId.equals(""))) {
                jParams.put("cat_id", catId);
            }
            if ((suggestName != null) && (!suggestName.equals(""))) {
                jParams.put("suggest_name", suggestName);
            }
            if ((Keyword != null) && (!Keyword.equals(""))) {
                jParams.put("keyword", Keyword);
            }
            if ((queryName != null) && (!queryName.equals(""))) {
                jParams.put("query", queryName);
            }
            // type and ordertype are always put, but in org.json a null value removes the key, so
            // a null queryForm or ordertype leaves that key out.
            jParams.put("type", queryForm);
            jParams.put("ordertype", ordertype);
            jParams.put("pageindex", String.valueOf(pageIndex));
            // The page size is fixed at twenty, and pageindex is sent as a string, e.g. 3 becomes
            // "3".
            jParams.put("pagesize", "20");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProductCenter/getProductList", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 获取商品详情信息
     *
     * @param context
     * @param productId 商品id
     * @param callBack
     */
    public static void getProductByID(final Context context, String productId, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            // Besides the session fields, this call also sends shop_id from
            // Shop.getInstance(context).
            jParams.put("shop_id", Shop.getInstance(context).shopId);
            jParams.put("product_id", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProductCenter/getProductByID", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 商品服务首页
     *
     * @param context
     * @param callBack
     */
    public static void getHomePage(final Context context, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the same session-only body as getProductCenterHome, but through request rather
        // than requestV2.
        ICHttpManager.getInstance(context).request("ApiProductCenter/getHomePage", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 获取虚拟分类
     *
     * @param context
     * @param virtualCatId 虚拟分类ID
     * @param callBack
     */
    @Deprecated
    public static void getVirtualCat(final Context context, String virtualCatId, final HttpServiceRequestCallBack callBack) {
        // Although the method is marked @Deprecated, it still builds and sends a full request with
        // virtual_cat_id.
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("virtual_cat_id", virtualCatId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProductCenter/getVirtualCat", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 商品- 品牌搜索
     *
     * @param context
     * @param callBack
     */
    public static void getBrandList(final Context context, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProductCenter/getBrandList", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }


    /**
     * 商品-价格区间列表
     *
     * @param context
     * @param callBack
     */
    public static void getPriceRangeList(final Context context, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProductCenter/getPriceRangeList", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 商品-提交收藏
     *
     * @param context
     * @param productId 商品ID
     * @param callBack
     */
    public static void doFavorite(final Context context, String productId, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            // In org.json, a null productId removes the product_id key instead of sending null.
            jParams.put("product_id", productId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProductCenter/doFavorite", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 商品-根据收藏ID取消收藏
     *
     * @param context
     * @param ids      收藏ID列表，提交时用逗号拼接（例：21,22,23,24,25）
     * @param callBack
     */
    public static void doDeleteFavoriteById(final Context context, ArrayList<String> ids, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            // The IDs are joined with commas: a comma goes in before each ID once the text built
            // so far is non-blank, e.g. ["21","22","23"] gives "21,22,23".
            StringBuilder id = new StringBuilder();
            for (String idInput : ids) {
                try{
                    // Because this test trims, a blank leading ID adds no comma; e.g. [" ", "22"]
                    // builds " 22", and the final trim sends "22".
                    if (!id.toString().trim().equals("")) {
                        id.append(",");
                    }
                    id.append(idInput);
                }catch (Exception e){

                }
            }
            // The joined text is trimmed once more, so an empty list sends id as an empty string.
            jParams.put("id", id.toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProductCenter/doDeleteFavoriteById", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 商品-收藏列表
     *
     * @param context
     * @param page     内容页数
     * @param size     内容条数
     * @param callBack
     */
    public static void getFavoriteList(final Context context, int page, int size, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();

            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);

            // page and size are sent as strings, e.g. page 1 and size 10 become "1" and "10".
            jParams.put("pageindex", String.valueOf(page));
            jParams.put("pagesize", String.valueOf(size));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiProductCenter/getFavoriteList", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * Fetches the top-level categories with a GET, passing null as the parameters, so no body and
     * no session fields are sent.
     */
    public static void getCategories(Context context, HttpServiceRequestCallBack callBack) {
        ICHttpManager.getInstance(context).requestV2("ApiProductCenter/getCategories", HttpMethod.HTTP_METHOD_GET, true, null, callBack);
    }

    /**
     * Fetches the children of one category; only category_id is sent, with no session fields.
     */
    public static void getSubCategories(Context context, String categoryId, HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("category_id", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiProductCenter/getSubCategories", HttpMethod.HTTP_METHOD_GET, true, jParams, callBack);

    }


}
