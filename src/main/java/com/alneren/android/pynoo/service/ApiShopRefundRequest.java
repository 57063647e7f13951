/*
 * Issues the shop's refund requests: listing and viewing refunds, agreeing or refusing, filing a
 * refund on an order, confirming returned goods and sending return shipping details. Each static
 * method builds a JSON body with member_id and session_id from the Member instance plus its own
 * fields. It then POSTs that body through ICHttpManager.request, with false as the third argument,
 * to an "ApiShopRefund/..." path. The methods return nothing and pass the caller's callback on for
 * the reply. The class keeps no state, so calls need no set order.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.SourceCenterRefundProduct;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiShopRefundRequest {
    /**
     * 获取商家退款列表
     * @param context
     * @param type
     * @param pageIndex
     * @param pageSize
     * @param resultListener
     */
    public static void getRefundList(
            final Context context,
            final int type,
            final int pageIndex,
            final int pageSize,
            HttpServiceRequestCallBack resultListener
    ) {
        // The keys match ApiRefund.getRefundListByType's one for one; only the endpoint path
        // differs.
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            // type is sent as a number. Which value selects which list is decided by the endpoint,
            // not here.
            parameter.put("type",type);
            parameter.put("pageindex",pageIndex);
            parameter.put("pagesize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiShopRefund/getRefundList",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }
    /**
     * 获取退款详情
     * @param context	上下文
     * @param refund_id	退款的id
     * @param resultListener 返回回调
     */
    public static void getRefundByID(
            final Context context,
            final String refund_id,
            HttpServiceRequestCallBack resultListener
    ) {
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            // A null refund_id drops the key, because org.json removes keys that are put with
            // null.
            parameter.put("refund_id",refund_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiShopRefund/getRefundByID",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }

    /**
     * 同意买家退款
     * @param context
     * @param refund_id
     * @param resultListener
     */
    public static void userAgreeRefund(
            final Context context,
            final String refund_id,
            HttpServiceRequestCallBack resultListener
    ) {
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            // The refund id alone identifies what is approved; no amount or item list is sent.
            parameter.put("refund_id",refund_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiShopRefund/userAgreeRefund",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }
    /**
     * 商家拒绝退款
     * @param context
     * @param refund_id
     * @param cancel_info
     * @param resultListener
     */
    public static void userCancelRefund(
            final Context context,
            final String refund_id,
            final String cancel_info,
            HttpServiceRequestCallBack resultListener
    ) {
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            parameter.put("refund_id",refund_id);
            // cancel_info carries the refusal text and is sent as given, with no length or blank
            // check.
            parameter.put("cancel_info",cancel_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiShopRefund/userCancelRefund",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }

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
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            parameter.put("order_id",order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the same as ApiRefund.getProductNameByOrderID's, but it is sent to the
        // ApiShopRefund path.
        ICHttpManager.getInstance(context).request("ApiShopRefund/getProductNameByOrderID",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }
    /**
     * 提交退款申请
     * @param context	上下文
     * @param order_id	退款的订单id
     * @param refundType	退款的类型
     * @param products	退款的商品
     * @param remark	退款备注
     * @param resultListener 返回回调
     */
    public static void doShopRefund(
            final Context context,
            final String order_id,
            final String refundType,
            final ArrayList<SourceCenterRefundProduct> products,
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
            // Each product becomes an object of goods_id, product_id and item_id in the
            // refund_item array. For example, two products give a two-element array, unlike the
            // comma-joined item_id string of the buyer request.
            JSONArray itemid=new JSONArray();
            for(SourceCenterRefundProduct product:products){
                // A null element throws NullPointerException at product.getGoods_id(). The catch
                // swallows it, so that element is skipped and the rest are still sent. A null
                // products list is not caught and leaves the method before any request.
                try{
                    JSONObject item=new JSONObject();
                    item.put("goods_id",product.getGoods_id());
                    item.put("product_id",product.getProduct_id());
                    item.put("item_id",product.getItem_id());
                    itemid.put(item);
                }
                catch(Exception ex){
                }
            }
            parameter.put("refund_item",itemid);
            parameter.put("refund_type",refundType);
            // remark is sent under refund_info, and this body has no refund_remark key.
            parameter.put("refund_info",remark);

            JSONArray picArray=new JSONArray();
            // Pictures are added last to first, so the array is the reverse of refundPic's order.
            // A null refundPic throws before any request.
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
        ICHttpManager.getInstance(context).request("ApiShopRefund/doShopRefund",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }

    /**
     * 商家收到售后寄回货品
     * @param context
     * @param refund_id
     * @param resultListener
     */
    public static void userReceived(
            final Context context,
            final String refund_id,
            HttpServiceRequestCallBack resultListener
    ) {
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            // Like the other single-id calls, this sends only the two session keys plus refund_id.
            parameter.put("refund_id",refund_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiShopRefund/userReceived",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }

    /**
     * 提交售后寄出快递信息
     * @param context	上下文
     * @param refund_id	退款的id
     * @param express_id	快递的编号
     * @param shipping	  快递
     * @param shipping_type	  快递方式
     * @param shipping_from	  寄件人（同时作为 shipping_to 发送）
     * @param resultListener 返回回调
     */
    public static void sentExpressInfo(
            final Context context,
            final String refund_id,
            final String express_id,
            final String shipping,
            final int shipping_type,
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
            // The key is shipping_type here, where ApiRefund.doRefundShipping uses shipping_id,
            // and the int goes out as a number.
            parameter.put("shipping_type",shipping_type);
            parameter.put("refund_id",refund_id);
            parameter.put("shipping_from",shipping_from);
            // shipping_from is written to both shipping_from and shipping_to, so the two keys
            // always carry the same value.
            parameter.put("shipping_to",shipping_from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiShopRefund/sentExpressInfo",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }
}
