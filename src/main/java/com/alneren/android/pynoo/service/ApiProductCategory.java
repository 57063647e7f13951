/*
 * Wraps the product-category endpoints: adding, renaming, deleting, reordering and listing
 * categories, moving products into a category, and paging a category's products. Each method
 * builds a JSON body that starts with member_id and session_id from Member.getInstance(context),
 * adds its own fields, and passes it to requestV2 by POST with the third argument false and the
 * caller's callback. The methods return nothing, so results come back only through that callback.
 * A JSONException is printed and the request still goes out with the fields added so far.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.ICHttpManager.HttpMethod;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分类管理
 */
public class ApiProductCategory {

    /**
     * 分类添加
     *
     * @param context
     * @param categoryName 分类名称
     */
    public static void categoryAdd(Context context, String categoryName, HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            // In org.json, a null categoryName removes category_name from the body instead of
            // sending null.
            jParams.put("category_name", categoryName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiProductCategory/categoryAdd", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);

    }

    /**
     * 删除分类
     *
     * @param context
     * @param categoryId
     * @param callBack
     */
    public static void categoryDelete(Context context, String categoryId, HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("category_id", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the category ID is sent besides the session fields; no name is needed to delete.
        ICHttpManager.getInstance(context).requestV2("ApiProductCategory/categoryDelete", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 分类排序
     *
     * @param context
     * @param catOdrs  分类序号列表，提交时以逗号拼接（例"33,22,11,33"）
     * @param callBack
     */
    public static void categoryOrderChange(Context context, List<String> catOdrs, HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            // The values are joined by hand: a comma follows every element except the last, e.g.
            // ["33","22","11"] gives "33,22,11". An empty list gives an empty value, and a null
            // element becomes the text null.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < catOdrs.size(); i++) {
                if (i == catOdrs.size() - 1) {
                    buffer.append(catOdrs.get(i));
                } else {
                    buffer.append(catOdrs.get(i) + ",");
                }
            }
            // The StringBuffer object itself is stored under sort_order, not a String built from
            // it.
            jParams.put("sort_order", buffer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiProductCategory/categoryOrderChange", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 分类列表获取
     *
     * @param context
     * @param callBack
     */
    public static void categoryListGet(Context context, HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list request carries only the session fields.
        ICHttpManager.getInstance(context).requestV2("ApiProductCategory/categoryListGet", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 变更商品所属分类
     *
     * @param context
     * @param categoryId 分类ID
     * @param productIds 商品序号列表，提交时以逗号拼接（例"33,22,11,33"）
     * @param callBack
     */
    public static void productCategoryChange(Context context, String categoryId, List<String> productIds, HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            // A single category_id is paired with all the product IDs in the same request.
            jParams.put("category_id", categoryId);
            // Same joining as categoryOrderChange: a list of "5" and "6" becomes "5,6", sent under
            // the singular key product_id.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < productIds.size(); i++) {
                if (i == productIds.size() - 1) {
                    buffer.append(productIds.get(i));
                } else {
                    buffer.append(productIds.get(i) + ",");
                }
            }
            jParams.put("product_id", buffer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiProductCategory/productCategoryChange", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 分类修改
     *
     * @param context
     * @param categoryId   分类ID
     * @param categoryName 分类名称
     * @param callBack
     */
    public static void categoryUpdate(Context context, String categoryId, String categoryName, HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            // Both the new name and the ID are sent, under the same keys that categoryAdd and
            // categoryDelete use.
            jParams.put("category_name", categoryName);
            jParams.put("category_id", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiProductCategory/categoryUpdate", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 指定分类下的商品列表
     *
     * @param context
     * @param categoryId 分类ID
     * @param pageindex  当前请求第几页的数据
     * @param pagesize   每页显示的数据条数
     * @param callBack
     */
    public static void categoryPorductList(Context context, String categoryId, String pageindex, String pagesize, HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("category_id", categoryId);
            // pageindex and pagesize are passed through as the caller's strings, with no check
            // that they are numeric.
            jParams.put("pageindex", pageindex);
            jParams.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiProductCategory/categoryPorductList", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }
}
