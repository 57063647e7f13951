package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.ICHttpManager.HttpMethod;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流查询
 */
public class ApiExpressRequest {

    /**
     * 获取物流跟踪信息
     *
     * @param context
     * @param expressName   物流公司名
     * @param expressNumber 物流单号
     * @param callBack      成功时返回 [{context, time}]
     */
    public static void getExpressLog(final Context context, String expressName, String expressNumber, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("express_name", expressName);
            jParams.put("express_number", expressNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiExpress/getExpressLog", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }
}
