/*
 * Builds JSON request bodies for the buyer's refund and after-sale steps and sends each one as a
 * POST to an "ApiRefund/..." path through the shared ICHttpManager instance. The response is
 * handed to the caller's HttpServiceRequestCallBack. Every method reads memberId and sessionId
 * from the Member instance for the given context, so that member must be loaded before any call.
 * The class keeps no state of its own, so the methods can be called in any order. All of them go
 * through request(...) with false as the third argument.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields: each static method builds one body and passes it on, so any caller holding a
 * Context can use it.
 */
public class ApiRefund {
    /**
     * 获取用户订单内的货品
     * @param context	上下文
     * @param order_id	退款的订单id
     * @param resultListener 返回回调
     */
    public static void getProductNameByOrderID(
            final Context context,
            final String order_id,
            HttpServiceRequestCallBack resultListener
    ) {
        // Once parameter is assigned, a JSONException from a later put is only printed. The partly
        // filled object is still sent, because the request call comes after the catch.
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            // With org.json, putting a null value removes the key. A null memberId, sessionId or
            // order_id therefore leaves that key out of the body rather than sending a null.
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            parameter.put("order_id",order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The path string picks the server endpoint. The body and callback are passed through
        // unchanged by this method.
        ICHttpManager.getInstance(context).request("ApiRefund/getProductNameByOrderID",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }
    /**
     * 提交退款申请
     * @param context	上下文
     * @param order_id	退款的订单id
     * @param refundType	退款的类型
     * @param refundInfo	退款的原因
     * @param item_id	退款的商品id
     * @param remark	退款备注
     * @param resultListener 返回回调
     */
    public static void doRefund(
            final Context context,
            final String order_id,
            final String refundType,
            final String refundInfo,
            final ArrayList<String> item_id,
            final String remark,
            final ArrayList<String> refundPic,
            HttpServiceRequestCallBack resultListener
    ) {
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            parameter.put("order_id",order_id);
            // item_id is flattened into one comma-separated string, e.g. ["12","34"] becomes
            // "12,34". A null list throws NullPointerException out of the method, outside the
            // JSONException catch, so no request is sent.
            StringBuilder itemid=new StringBuilder();
            for(String id:item_id){
                try{
                    // A comma is written only once the builder holds non-blank text, so leading
                    // empty ids add no separator: ["", "5", "6"] gives "5,6". A null entry is
                    // appended as the text "null".
                    if(!itemid.toString().trim().equals("")){
                        itemid.append(",");
                    }
                    itemid.append(id);
                }
                catch(Exception ex){
                }
            }
            // An empty list still sends the key, with an empty string as its value.
            parameter.put("item_id",itemid.toString());
            parameter.put("refund_type",refundType);
            // refundInfo goes to refund_info and remark to refund_remark, two separate keys in
            // this body.
            parameter.put("refund_info",refundInfo);
            parameter.put("refund_remark",remark);

            JSONArray picArray=new JSONArray();
            // Pictures are walked from last to first, so ["a","b"] is sent as
            // [{"pic":"b"},{"pic":"a"}]. Turning the loop around would change the order the server
            // receives. refundPic must be non-null; an empty list sends an empty array.
            for(int i=refundPic.size()-1;i>=0;i--){
                String picURL= refundPic.get(i);
                JSONObject item=new JSONObject();
                item.put("pic",picURL);
                picArray.put(item);
            }
            parameter.put("refund_pic",picArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiRefund/doRefund",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }

    /**
     * 获取退款中 退款完成 退款关闭
     * @param context
     * @param type
     * @param pageIndex
     * @param pageSize
     * @param resultListener
     */
    public static void getRefundListByType(
            final Context context,
            final int type,
            final int pageIndex,
            final int pageSize,
            HttpServiceRequestCallBack resultListener
            ) {
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            // type, pageindex and pagesize are sent as JSON numbers, not strings. The lowercase
            // key spellings are what the endpoint receives, so the Java parameter names can change
            // but the keys cannot.
            parameter.put("type",type);
            parameter.put("pageindex",pageIndex);
            parameter.put("pagesize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiRefund/getRefundListByType",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }

    /**
     * 获取退款详情
     * @param context	上下文
     * @param refund_id	退款的id
     * @param resultListener 返回回调
     */
    public static void getRefundInfoByID(
            final Context context,
            final String refund_id,
            HttpServiceRequestCallBack resultListener
    ) {
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            // The body is identical to viewRefundShipping's; only the endpoint path differs.
            parameter.put("refund_id",refund_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiRefund/getRefundInfoByID",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }

    /**
     * 查看售后寄出的快递信息
     * @param context	上下文
     * @param refund_id	退款的id
     * @param resultListener 返回回调
     */
    public static void viewRefundShipping(
            final Context context,
            final String refund_id,
            HttpServiceRequestCallBack resultListener
    ) {
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            parameter.put("refund_id",refund_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiRefund/viewRefundShipping",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }
    /**
     * 提交售后寄出快递信息
     * @param context	上下文
     * @param refund_id	退款的id
     * @param express_id	快递的编号
     * @param shipping	  快递
     * @param shipping_id	  快递方式
     * @param shipping_from	  寄件人
     * @param resultListener 返回回调
     */
    public static void doRefundShipping(
            final Context context,
            final String refund_id,
            final String express_id,
            final String shipping,
            final int shipping_id,
            final String shipping_from,
            HttpServiceRequestCallBack resultListener
    ) {
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            parameter.put("express_id",express_id);
            parameter.put("shipping",shipping);
            // shipping_id is an int and goes out as a number, while the other shipping fields are
            // strings.
            parameter.put("shipping_id",shipping_id);
            parameter.put("refund_id",refund_id);
            parameter.put("shipping_from",shipping_from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiRefund/doRefundShipping",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }
}
