/*
 * Builds JSON request bodies for the order, sales-statistics, shipping and purchase endpoints and
 * hands each one to ICHttpManager with the caller's callback. The methods return nothing, so any
 * result reaches the caller through that callback. Most bodies start with member_id and session_id
 * from Member.getInstance(context) and then add their own fields; createPurchaseV2,
 * fetchPurchasePreview and confirmDelivery send no such fields. Some endpoints go through request
 * and others through requestV2, and the boolean third argument differs per method. A JSONException
 * is only printed, so the request is still sent with whatever fields were added before it.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.controllers.cart.OrderPreviewActivity;
import com.alneren.android.pynoo.models.Address;
import com.alneren.android.pynoo.models.ListItemModel;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.ICHttpManager.HttpMethod;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关列表
 *
 */
public class ApiOrderRequest {

    /**
     * 获取某个状态的订单
     *
     * @param context
     * @param type     订单类型（"wait"：等待买家付款；"pa_confirm"：待配货；"pr_confirm"：待配货确认；
     *                 "ship_confirm"：待发货；"cash_audit"：退款申请列表；"give_audit"：送礼申请列表；"shiped"：等待买家收货；"complete"：交易成功；"close":交易关闭(全部退款了)）
     * @param keyword  关键字（遍历订单ID、订单备注、买家昵称、买家手机、收货人、收货地址）
     * @param callBack
     */
    public static void getOrderListByType(final Context context, String type, int pageIndex, String keyword, final HttpServiceRequestCallBack callBack) {
        // jParams starts as null, but the JSONObject is created as the first step of the try, so
        // it is non-null by the time any put can fail.
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            // In org.json, putting a null value removes the key, so a null memberId or sessionId
            // leaves that field out of the body instead of sending null.
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("type", type);
            // pageindex goes in as a JSON number while pagesize is the fixed string "10", so
            // callers cannot change the page size of this list.
            jParams.put("pageindex", pageIndex);
            jParams.put("pagesize", "10");
            // keyword is left out when null or empty; a whitespace-only keyword is still sent as
            // it is.
            if ((keyword != null) && (!keyword.equals(""))) {
                jParams.put("keyword", keyword);
            }
        } catch (JSONException e) {
            // Only JSONException is caught; the stack trace is printed and the method goes on to
            // send jParams.
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiOrder/getOrderListByType", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 获取订单详情信息
     *
     * @param context
     * @param orderId  订单数字ID
     * @param callBack
     */
    public static void getOrderInfoByID(final Context context, String orderId, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiOrder/getOrderInfoByID", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 按天获取销售统计
     *
     * @param context
     * @param type
     * @param pageIndex
     * @param pageSize
     * @param callBack
     */
    public static void getSaleTotalByDay(final Context context, String type, int pageIndex, int pageSize, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("type", type);
            // Unlike getOrderListByType, both paging values are sent as strings, e.g. pageIndex 2
            // and pageSize 20 become "2" and "20".
            jParams.put("pageindex", String.valueOf(pageIndex));
            jParams.put("pagesize", String.valueOf(pageSize));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiOrder/getSaleTotalByDay", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 获取工作台汇总（今日订单数）
     *
     * @param context
     * @param callBack
     */
    public static void getWorkbenchSummary(final Context context, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint path differs from the method name: the workbench summary is requested from
        // getTodayOrderCount.
        ICHttpManager.getInstance(context).request("ApiOrder/getTodayOrderCount", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 获取销售统计列表
     *
     * @param context
     * @param callBack
     */
    public static void getSaleTotalList(final Context context, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiOrder/getSaleTotalList", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 已订单发货
     *
     * @param context
     * @param orderId      订单ID
     * @param shippingType 0电子交易凭证，其他快递
     * @param shippingName 物流公司名
     * @param expressId    物流单号
     * @param callBack
     */
    public static void doShipping(final Context context, String orderId, String shippingType, String shippingName, String expressId, String shippingFrom, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("order_id", orderId);

            // shippingType must be non-null, because equals is called on it and the resulting
            // NullPointerException is not caught by the JSONException handler. With "0" both
            // shipping fields are sent as empty strings; any other value, e.g. "1", sends
            // shipping_id "2" and shipping set to shippingName.
            if (shippingType.equals("0")) {
                jParams.put("shipping_id", "");
                jParams.put("shipping", "");
            } else {
                jParams.put("shipping_id", "2");
                jParams.put("shipping", shippingName);
            }
            // express_id and shipping_from are sent in both branches, so the "0" case still
            // carries expressId.
            jParams.put("express_id", expressId);
            jParams.put("shipping_from", shippingFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiOrder/doShipping", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 修改订单备注
     *
     * @param context
     * @param orderId    订单ID
     * @param orderMemo  订单备注
     * @param callBack
     */
    public static void editOrderRemark(final Context context, String orderId, String orderMemo,
                                       final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("order_id", orderId);
            // The memo is sent under the key remark.
            jParams.put("remark", orderMemo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiOrder/editOrderRemark", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);

    }


    /**
     * 取消订单
     *
     * @param context
     * @param orderId  订单ID
     * @param callBack
     */
    public static void cancelOrderByID(final Context context, String orderId, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiOrder/cancelOrderByID", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }

    /**
     * 使用余额支付订单
     *
     * @param context
     * @param orderId    订单ID
     * @param callBack
     */
    public static void doPayedByOverpay(final Context context, String orderId,
                                        final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiOrder/doPayedByOverpay", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);

    }

    /**
     * 创建商品采购订单
     *
     * @param context
     * @param callBack
     */
    public static void createPurchaseV2(final Context context, Address address, List<List<ListItemModel>> groupsData, final HttpServiceRequestCallBack callBack) {
        // This body carries no member_id or session_id and is created outside the try, so it is
        // never null when sent.
        JSONObject jParam = new JSONObject();
        try {
            JSONObject jAddress = new JSONObject();
            // address must be non-null; dereferencing it throws NullPointerException, which the
            // JSONException handler does not catch.
            jAddress.put("ship_addr", address.getAddress());
            // ship_area joins province, city and area names with single spaces, e.g. "P", "C", "A"
            // give "P C A"; a null part appears as the text null.
            jAddress.put("ship_area", address.getProv_name() + " " + address.getCity_name() + " " + address.getArea_name());
            jAddress.put("ship_mobile", address.getMobile());
            jAddress.put("ship_name", address.getName());
            jParam.put("address", jAddress);

            JSONArray jArray = new JSONArray();
            // Each inner list of groupsData becomes one object in the orders array, in the same
            // order.
            for (int i = 0; i < groupsData.size(); i++) {
                // 每组
                JSONObject jGroupObj = new JSONObject();
                JSONArray jproducts = new JSONArray();
                for (int j = 0; j < groupsData.get(i).size(); j++) {
                    ListItemModel item = groupsData.get(i).get(j);
                    // 商品
                    if (item.getViewType() == OrderPreviewActivity.ItemType.VIEW_TYPE_COMMENT.ordinal()) {
                        // If a group has several comment items, each one overwrites memo, so the
                        // last one wins.
                        jGroupObj.put("memo", String.valueOf(item.getData()));
                    } else if (item.getViewType() == OrderPreviewActivity.ItemType.VIEW_TYPE_GOODS.ordinal()) {
                        // The goods data must be a JSONObject, or the cast throws
                        // ClassCastException, which is not caught here. The object is changed in
                        // place, so the caller's item keeps the added itemnum key.
                        JSONObject jGouds = (JSONObject) item.getData();
                        // itemnum copies num through optInt, which yields 0 when num is missing or
                        // not numeric; e.g. num 3 gives itemnum 3.
                        jGouds.put("itemnum", jGouds.optInt("num"));
                        jproducts.put(jGouds);
                        // products is put again after every goods item, but it is the same array
                        // each time, so the group ends up listing all its goods; a group without
                        // goods has no products key.
                        jGroupObj.put("products", jproducts);
                    }
                }
                // A group with neither comment nor goods items is still added, as an empty object.
                jArray.put(jGroupObj);
            }
            jParam.put("orders", jArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent through requestV2 with the third argument true, the same as the other methods in
        // this class that omit member_id and session_id.
        ICHttpManager.getInstance(context).requestV2("ApiPurchase/createPurchaseV2", HttpMethod.HTTP_METHOD_POST, true, jParam, callBack);
    }

    /**
     * 引流图统计接口
     *
     * @param context
     * @param dataType 时间类型：all,week,month
     * @param callBack
     */
    public static void totalChartGet(final Context context, String dataType, final HttpServiceRequestCallBack callBack) {
        JSONObject jParam = null;
        try {
            jParam = new JSONObject();
            jParam.put("member_id", Member.getInstance(context).memberId);
            jParam.put("session_id", Member.getInstance(context).sessionId);
            jParam.put("type", dataType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This chart endpoint goes through requestV2 but still sends member_id and session_id,
        // with the third argument false.
        ICHttpManager.getInstance(context).requestV2("ApiOrder/totalChartGet", HttpMethod.HTTP_METHOD_POST, false, jParam, callBack);
    }

    /**
     * 获取商品采购订单预览信息
     *
     * @param context
     * @param cartIds  购物车ID列表，用逗号分隔
     * @param callBack
     */
    public static void fetchPurchasePreview(final Context context, String cartIds, String addrId, final HttpServiceRequestCallBack callBack) {
        JSONObject jParam = null;
        try {
            jParam = new JSONObject();
            // cartIds is passed through unchanged, so the caller must have already joined the IDs
            // with commas; this body goes out with a GET.
            jParam.put("cart_ids", cartIds);
            jParam.put("address_id", addrId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiPurchase/order_preview", HttpMethod.HTTP_METHOD_GET, true, jParam, callBack);
    }


    /**
     * 确认发货
     *
     * @param context
     * @param orderId  订单ID
     * @param dataType 发货类型 0-全部发货 1-商品自提
     * @param callBack
     */
    public static void confirmDelivery(final Context context, String orderId, String dataType, final HttpServiceRequestCallBack callBack) {
        JSONObject jParam = null;
        try {
            jParam = new JSONObject();
            jParam.put("order_id", orderId);
            // delivery_type carries dataType as given, with no check that it is 0 or 1.
            jParam.put("delivery_type", dataType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiOrder/confirmDelivery", HttpMethod.HTTP_METHOD_POST, true, jParam, callBack);
    }

    /**
     * 采购时或者自选时创建客服订单
     *
     * @param context
     * @param balance  零售单（自选）需要传本字段,充值金额，0.00代表可以随意填写
     * @param callBack
     */
    public static void createMyOrder(final Context context, String balance, final HttpServiceRequestCallBack callBack) {
        JSONObject jParam = null;
        try {
            jParam = new JSONObject();

            jParam.put("member_id", Member.getInstance(context).memberId);
            jParam.put("session_id", Member.getInstance(context).sessionId);

            // balance is sent as a string under amount, so a value such as "0.00" keeps its two
            // decimals.
            jParam.put("amount", balance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiOrder/createMyOrder", HttpMethod.HTTP_METHOD_POST, false, jParam, callBack);
    }


}
