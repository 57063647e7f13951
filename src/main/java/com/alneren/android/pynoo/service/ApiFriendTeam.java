/*
 * Static helpers for the friend-team endpoints. Each one builds a JSONObject with the current
 * member's id and session id from Member.getInstance(context) and adds at most one extra field. It
 * then POSTs that object through ICHttpManager.requestV2 with the flag argument false and passes
 * the callback on unchanged. Calls are independent and keep no state: linking to a parent shop
 * takes an invite code, and unlinking a child shop takes that child's id.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method reads the member and session data at the moment it is called.
 */
public class ApiFriendTeam {
    public static void getInviteFriend(Context context, final ICHttpManager.HttpServiceRequestCallBack callback) {
        // If a put throws, the trace is printed and the request is still sent with the keys added
        // so far.
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("member_id", Member.getInstance(context).memberId);
            param.put("session_id", Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiFriendTeam/getInviteFriend", ICHttpManager.HttpMethod.HTTP_METHOD_POST,
                false, param, callback);
    }



    /**
     * Sends only the member and session ids, so no parent shop is named in the request.
     */
    public static void getParentShop(Context context, final ICHttpManager.HttpServiceRequestCallBack callback) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("member_id", Member.getInstance(context).memberId);
            param.put("session_id", Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiFriendTeam/getParentShop", ICHttpManager.HttpMethod.HTTP_METHOD_POST,
                false, param, callback);
    }


    /**
     * invite_code is not validated here. A null code leaves the key out because org.json drops
     * null values.
     */
    public static void addParentShop(Context context, String invite_code, final ICHttpManager.HttpServiceRequestCallBack callback) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("member_id", Member.getInstance(context).memberId);
            param.put("session_id", Member.getInstance(context).sessionId);
            param.put("invite_code", invite_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiFriendTeam/addParentShop", ICHttpManager.HttpMethod.HTTP_METHOD_POST,
                false, param, callback);
    }

    /**
     * Like getParentShop, this names no shop. The parent link to cancel is left for the server to
     * find from the member.
     */
    public static void cancelParentShop(Context context, final ICHttpManager.HttpServiceRequestCallBack callback) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("member_id", Member.getInstance(context).memberId);
            param.put("session_id", Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiFriendTeam/cancelParentShop", ICHttpManager.HttpMethod.HTTP_METHOD_POST,
                false, param, callback);
    }

    /**
     * Takes no paging arguments, unlike the chain-store lists, so the request carries only
     * member_id and session_id.
     */
    public static void getChildrenShops(Context context, final ICHttpManager.HttpServiceRequestCallBack callback) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("member_id", Member.getInstance(context).memberId);
            param.put("session_id", Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiFriendTeam/getChildrenShops", ICHttpManager.HttpMethod.HTTP_METHOD_POST,
                false, param, callback);
    }
    /**
     * child_shop_id names which child link to remove and is sent without any check.
     */
    public static void cancelChildShop(Context context, String child_shop_id,final ICHttpManager.HttpServiceRequestCallBack callback) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("member_id", Member.getInstance(context).memberId);
            param.put("session_id", Member.getInstance(context).sessionId);
            param.put("child_shop_id", child_shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiFriendTeam/cancelChildShop", ICHttpManager.HttpMethod.HTTP_METHOD_POST,
                false, param, callback);
    }
}
