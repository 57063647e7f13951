/*
 * Wraps the mobile top-up endpoints: each static method packs its arguments into a JSONObject and
 * passes it to the shared ICHttpManager requestV2 call. That call also gets a path under
 * ApiMobileRecharge/, an HTTP method and the caller's callback. The class keeps no state of its
 * own. Every method except orderDetail also reads member_id and session_id from the Member
 * singleton on each call.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.utils.UtilsMD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值API（手机充值、手机流量充值）
 */
public class ApiMobileRecharge {

    /**
     * 根据手机号获取所属地区信息
     * @param context
     * @param mobile 手机号
     * @param callBack               回调
     */
    public static void getMobileAreaPercent(Context context,String mobile, ICHttpManager.HttpServiceRequestCallBack callBack) {
        // parm is assigned before any put, so a failed put would still send the request with only
        // the keys added so far.
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            // These two session keys come from the same singleton, fetched once per key.
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id", Member.getInstance(context).sessionId);
            parm.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply reaches the caller only through callBack, which is handed straight to
        // requestV2 along with GET and the false flag.
        ICHttpManager.getInstance(context).requestV2("ApiMobileRecharge/getMobileAreaPercent",
                ICHttpManager.HttpMethod.HTTP_METHOD_GET,false,parm,callBack);

    }

    /**
     *创建手机充值订单
     * @param context
     * @param mobile 手机号
     * @param money 面值，单位元
     * @param product_type 0：手机充值, 1：手机流量
     * @param callBack               回调
     */
    public static void createRecharge(Context context,String mobile,String money,int product_type, ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id", Member.getInstance(context).sessionId);
            parm.put("mobile", mobile);
            // money is the face value in yuan, passed through as the caller's string, e.g. "50";
            // product_type is 0 for a balance top-up and 1 for mobile data.
            parm.put("money", money);
            parm.put("product_type", product_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent the same way as the area lookup: GET with the false flag.
        ICHttpManager.getInstance(context).requestV2("ApiMobileRecharge/createRecharge",
                ICHttpManager.HttpMethod.HTTP_METHOD_GET,false,parm,callBack);

    }

    /**
     * 手机充值订单支付
     * @param context
     * @param order_id 订单id
     * @param pay_type 0:余额支付
     * @param pay_type 1:支付宝支付 
     * @param pay_type 2:微信支付 
     * @param balance 余额
     * @param advance_pwd 预存款密码
     * @param callBack               回调
     */
    public static void doPayRecharge(Context context,String order_id,String pay_type,String balance,String advance_pwd, ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            parm.put("member_id", Member.getInstance(context).memberId);
            parm.put("session_id", Member.getInstance(context).sessionId);
            parm.put("order_id", order_id);
            // pay_type is a string code: "0" balance, "1" Alipay, "2" WeChat Pay.
            parm.put("pay_type", pay_type);
            parm.put("balance", balance);
            // The prepaid-deposit password is sent as its MD5 hash from UtilsMD5, not as typed.
            parm.put("advance_pwd", UtilsMD5.Md5(advance_pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Payment is the only call here sent as POST.
        ICHttpManager.getInstance(context).requestV2("ApiMobileRecharge/doPayRecharge",
                ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parm,callBack);

    }

    /**
     * 获取手机充值订单列表
     * @param context
     * @param pageIndex 页码
     * @param pageSize 每页条数
     * @param callBack
     */
    public static void getRechargeOrder(Context context, final int pageIndex,int pageSize, final ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("member_id", Member.getInstance(context).memberId);
            param.put("session_id",Member.getInstance(context).sessionId );
            // The server keys are lowercase pageindex and pagesize, unlike the Java parameter
            // names.
            param.put("pageindex",pageIndex);
            param.put("pagesize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiMobileRecharge/getRechargeOrder", ICHttpManager.HttpMethod.HTTP_METHOD_GET, false, param, callBack);

    }

    /**
     * 获取手机充值订单详情
     * @param context
     * @param order_id
     * @param callBack
     */
    public static void orderDetail(Context context,String order_id, ICHttpManager.HttpServiceRequestCallBack callBack) {
        JSONObject parm = null;
        try {
            parm = new JSONObject();
            // Only order_id is sent, with no member_id or session_id.
            parm.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is the only call here that passes true as the third requestV2 argument.
        ICHttpManager.getInstance(context).requestV2("ApiMobileRecharge/orderDetail", ICHttpManager.HttpMethod.HTTP_METHOD_GET, true, parm, callBack);

    }

}
