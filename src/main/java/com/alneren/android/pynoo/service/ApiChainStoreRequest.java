/*
 * Wraps the chain-store and traceability endpoints as static helpers that keep no state. Each one
 * builds a JSONObject from the current member's id and session id plus its own fields. It then
 * hands that object, an endpoint path and an HTTP method to the ICHttpManager singleton got from
 * the given Context. Every method reads Member.getInstance(context) afresh, so the member data
 * must already be in place before any call. Paged calls take the page index from the caller but
 * fix the page size at 10. The methods return nothing and pass callBack through unchanged, so
 * results reach callers only through ICHttpManager.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.utils.Pref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连锁店API
 */
public class ApiChainStoreRequest {

    /**
     * 根据门店id获取广告列表
     * @param context
     * @param store_id 商铺id
     * @param callBack
     */
    public static void getChainStoreAD(Context context,String store_id, final ICHttpManager.HttpServiceRequestCallBack callBack) {
        // parm starts null and is filled inside the try. If a put throws, the stack trace is
        // printed and the request below is still sent with only the keys added before the failure.
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id",Member.getInstance(context).sessionId );
            // store_id is passed as given with no check. A null store_id leaves the key out,
            // because org.json's put removes the entry for a null value.
            parm.put("store_id", store_id);
        } catch (JSONException e){
            e.printStackTrace();
        }
        // POST with the flag argument false, the same method and flag that every ApiChainStore
        // call here uses except getShareTradeGoodsList.
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/getChainStoreAD",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);


    }

    /**
     * 获取连锁店的商品分类列表
     * @param context
     * @param store_id 商铺id
     * @param callBack
     */
    public static void getChainStoreGoodsCategoryList(Context context,String store_id,ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id", Member.getInstance(context).sessionId);
            parm.put("store_id", store_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/getChainStoreGoodsCategoryList",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);
    }

    /**
     * 获取连锁店的文章分类列表
     * @param context
     * @param store_id 商铺id
     * @param callBack
     */
    public static void getChainStoreArticleClassifyList(Context context,String store_id,ICHttpManager.HttpServiceRequestCallBack callBack) {

        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id", Member.getInstance(context).sessionId);
            parm.put("store_id", store_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/getChainStoreArticleClassifyList",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);
    }

    /**
     * 获取连锁店的促销信息列表
     * @param context
     * @param store_id 商铺id
     * @param pageIndex 页码
     * @param callBack
     */
    public static void getChainStoreSalesPromotion(Context context,String store_id,int pageIndex,ICHttpManager.HttpServiceRequestCallBack callBack) {

        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id", Member.getInstance(context).sessionId);
            parm.put("store_id", store_id);
            // pageindex comes from the caller, while pagesize is always 10 and cannot be changed
            // by callers of this method.
            parm.put("pageindex", pageIndex);
            parm.put("pagesize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/getChainStoreSalesPromotion",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);

    }

    /**
     * 获取连锁店的热销商品
     * @param context
     * @param store_id 商铺id
     * @param callBack
     */
    public static void getChainStoreHotGoods(Context context,String store_id,ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id", Member.getInstance(context).sessionId);
            parm.put("store_id", store_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same member, session and store_id payload as the ad, goods-category and article-category
        // calls; only the endpoint path differs.
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/getChainStoreHotGoods",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);
    }

    /**
     * 获取连锁店的基本信息
     * @param context
     * @param store_id 商铺id
     * @param callBack
     */
    public static void getChainStoreInfo(Context context, String store_id,ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            // Here member_id is read from the stored preference key member.memberId through
            // Pref.getInt. The other methods take it from the Member singleton, and session_id
            // still comes from Member.
            parm.put("member_id", Pref.getInt("member.memberId", context));
            parm.put("session_id", Member.getInstance(context).sessionId);
            parm.put("store_id", store_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/getChainStoreInfo",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);

    }

    /**
     * 获取连锁店的店铺列表
     * @param context
     * @param pageIndex  页码
     * @param type  传2时为当前城市下所有连锁店,传1时为邀请码下店铺
     * @param callBack
     */
    public static void getChainStoreList(Context context,int type,int pageIndex,ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id",Member.getInstance(context).sessionId );
            // No store_id is sent, so the stores returned depend only on type, the page and the
            // member. type is passed through unchecked.
            parm.put("pagesize", 10);
            parm.put("type", type);
            parm.put("pageindex", pageIndex);
        } catch (JSONException e){
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/getChainStoreList",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);

    }

    /**
     * 连锁店的文章列表
     * @param context
     * @param store_id 商铺id
     * @param category_id 类别id
     * @param callBack
     */
    public static void getChainStoreArticleList(Context context, String store_id, String category_id, int pageIndex,ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id", Member.getInstance(context).sessionId);
            parm.put("store_id", store_id);
            // category_id is always put as given, unlike getChainStoreGoodsList, which drops the
            // value "0".
            parm.put("category_id",category_id);
            parm.put("pageindex", pageIndex);
            parm.put("pagesize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/getChainStoreArticleList",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);

    }

    /**
     * 获取连锁店的商品列表
     * @param context
     * @param storeId 商铺id
     * @param categoryId 类别id
     * @param orderType 排序类型：3时是根据市场价从高到低排序；2是根据市场价从低到高排序；1是销量从高到低排序
     * @param pageIndex 页码
     * @param callBack
     */
    public static void getChainStoreGoodsList(Context context, String storeId, String categoryId,int orderType,int pageIndex,String keyword,ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id", Member.getInstance(context).sessionId);
            // keyword is put without a check, so a null keyword sends no keyword field because
            // org.json removes null entries.
            parm.put("keyword",keyword);
            parm.put("pagesize",10);
            // categoryId must not be null, since equals is called on it. The value "0" leaves
            // category_id out; for example, "0" with orderType 0 sends only member_id, session_id,
            // keyword, pagesize, pageindex and store_id.
            if (!categoryId.equals("0"))
                parm.put("category_id",categoryId);
            // orderType 0 omits order_type and leaves ordering to the server; any other value is
            // sent without a range check.
            if (orderType != 0)
                parm.put("order_type",orderType);
            parm.put("pageindex",pageIndex);
            parm.put("store_id",storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/getChainStoreGoodsList",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);

    }


    /**
     * 添加连锁店
     * @param context
     * @param callBack
     */
    public static void addChainStore(Context context, String storeId,  ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("member_id", Member.getInstance(context).memberId);
            param.put("session_id", Member.getInstance(context).sessionId);
            param.put("store_id", storeId);
            } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the same member, session and store_id payload as cancelChainStore; only the path
        // differs.
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/addChainStore", ICHttpManager.HttpMethod.HTTP_METHOD_POST, false, param, callBack);
    }
    /**
     *模拟退出-取消关联的连锁店
     * @param context
     * @param callBack
     */

    public static void cancelChainStore(Context context, String storeId, final ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id",Member.getInstance(context).sessionId );
            parm.put("store_id", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to the cancel path with the same payload shape that addChainStore uses.
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/cancelChainStore",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);
    }


    /**
     * 获取可分享商品列表
     * @param context
     * @param pageIndex
     * @param keyword
     * @param callBack
     */
    public static void getShareTradeGoodsList(Context context, final int pageIndex,String showAll, String keyword, final ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            // 会员id
            param.put("member_id", Member.getInstance(context).memberId);
            param.put("session_id",Member.getInstance(context).sessionId );
            param.put("pageindex",pageIndex);
            // pagesize is put as the string "10" here, while the other paged calls put the int 10.
            param.put("pagesize", "10");
            // showAll must not be null, since equals is called on it. An empty string omits
            // show_all, and any other value is sent as is.
            if (!showAll.equals(""))
                param.put("show_all", showAll);
            // A null keyword and an empty keyword give the same request, with no keyword key at
            // all.
            if (keyword != null && !keyword.equals(""))
                param.put("keyword", keyword);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The only ApiChainStore call sent with HTTP_METHOD_GET; the JSON parameters are handed
        // over exactly as for the POST calls.
        ICHttpManager.getInstance(context).requestV2("ApiChainStore/getShareTradeGoodsList", ICHttpManager.HttpMethod.HTTP_METHOD_GET, false, param, callBack);

    }

    /**
     * 获取溯源信息列表
     *
     * @param context
     * @param pageIndex
     * @param callBack
     */
    public static void getTracedList(Context context, int pageIndex, ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject param = null;

        try {
            param = new JSONObject();
            // 会员id
            param.put("member_id", Member.getInstance(context).memberId);
            param.put("session_id", Member.getInstance(context).sessionId);
            param.put("pagesize", 10);
            param.put("pageindex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes through ICHttpManager.request rather than requestV2, to an ApiTraceability path, so
        // a change to requestV2 does not reach this call.
        ICHttpManager.getInstance(context).request("ApiTraceability/getTraceabilityList", ICHttpManager.HttpMethod.HTTP_METHOD_GET, false, param, callBack);
    }

    /**
     *复制溯源信息
     * @param context
     * @param id
     * @param product_id  可不传
     * @param name
     * @param callBack
     */
    public static void getCopyTracing (Context context, String id,String product_id,String name, final ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id",Member.getInstance(context).sessionId );
            parm.put("id", id);
            // product_id is put unconditionally. A null value here still leaves the key out,
            // because org.json's put removes null entries.
            parm.put("product_id", product_id);
            parm.put("name",name);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Like getTracedList, this call uses request instead of requestV2, here with POST.
        ICHttpManager.getInstance(context).request("ApiTraceability/copyTraceability",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);

    }
}
