/*
 * Wraps the message endpoints: unread count, message lists (whole and paged), history, marking one
 * or all messages read, and registering push channel identifiers. Each method builds a JSONObject
 * that begins with member_id and session_id read from Member.getInstance(aContext) at call time,
 * adds its own keys, and prints any JSONException. It then sends an unsigned GET with the caller's
 * callback through ICHttpManager, using request or requestV2 depending on the endpoint. Nothing is
 * returned or stored, so results reach only aCallback.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods that share no fields, so calls are independent and no instance is needed.
 */
public class APIMessageRequest {

    /**
     * 获取消息未读数
     */
    public static void getMessageTotal(Context aContext, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // member_id and session_id are read when the method runs. A JSONException from a put
            // is only printed, and the request still goes out with the keys added before it.
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every call in this class is unsigned GET, including readMessage and readAllMessage,
        // which change read state.
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMessage/getMessageTotal", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

    /**
     * 获取消息列表
     */
    public static void getMessageList(Context aContext, String aType, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId); 
            // aType is passed through unchanged. The same type key is sent by getMessageList_V2,
            // getHistoryMessage and readAllMessage.
            params.put("type", aType);            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMessage/getMessageList", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

    /**
     * 获取消息列表(分页)
     */
    public static void getMessageList_V2(Context aContext, String aType, int aPageIndex, int aPageSize, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
            params.put("type", aType);
            // Paging values go out as JSON numbers. For example, aPageIndex 1 and aPageSize 10 add
            // "pageindex":1 and "pagesize":10. They are not range-checked here.
            params.put("pageindex", aPageIndex);
            params.put("pagesize", aPageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        // requestV2 is used here and by readMessage and readAllMessage. The other message calls
        // use request.
        ICHttpManager.getInstance(aContext).requestV2("ApiMessage/getMessageList_V2", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

    /**
     * 获取消息历史
     */
    public static void getHistoryMessage(Context aContext, String aType, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
            params.put("type", aType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMessage/getHistoryMessage", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

    /**
     * 消息状态设置为已读
     */
    public static void readMessage(Context aContext, String aMessageID, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
            // Identifies one message by aMessageID. To mark a whole type read, use readAllMessage.
            params.put("message_id", aMessageID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).requestV2("ApiMessage/readMessage", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

    /**
     * 设置百度推送
     */
    public static void setBaiduPush(Context aContext, String aChannelId, String aUserID, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
            // channel_id and user_id come from the arguments and are sent alongside member_id, so
            // user_id is a separate value from the member key.
            params.put("channel_id", aChannelId);
            params.put("user_id", aUserID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMessage/setBaiduPush", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

    /**
     * 标记所有消息为已读
     */
    public static void readAllMessage(Context aContext, String aType, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
            // Marks messages read by type, not by id. The type string goes through unchanged, as
            // in getMessageList.
            params.put("type", aType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).requestV2("ApiMessage/readAllMessage", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

}
