/*
 * Sends the shop owner's requests to create, edit and view a shop, make its QR code and read or
 * update its settings modules, each as a POST through the ICHttpManager instance with the reply
 * going to the caller's callback. The request(...) calls put ids in the body themselves: shop_id
 * from the Shop instance and member_id and session_id from the Member instance. The requestV2(...)
 * calls mostly pass true as the third argument, and those four add no member, session or shop id
 * to the body. Form values come from a SaveEditShop filled by the shop editing screen and are read
 * through its getters at the moment of the call.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.SaveEditShop;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiShopBaseRequest {
    /**
     * 创建店铺
     * @param context   上下文
     * @param shop 店铺编辑页面存储的参数
     * @param resultListener    返回回调
     */
    public static void doCreateShop(
            final Context context,
            final SaveEditShop shop,
            HttpServiceRequestCallBack resultListener
    ) {
        // A null shop throws NullPointerException at the first getter. That happens outside the
        // JSONException catch, so the method fails before any request is made.
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            // shop_id is read from the Shop instance even when creating a shop, so whatever id it
            // holds at that moment is sent. A null id drops the key, since org.json removes keys
            // that are put with null.
            parameter.put("shop_id", Shop.getInstance(context).shopId);
            parameter.put("member_id", Member.getInstance(context).memberId);
            //店铺名称
            parameter.put("shop_name", shop.getEtName());

            // 店铺域名（二级域名）
            parameter.put("url_name",shop.getEtpersonalityUrl());

            //微信公众号
            parameter.put("wechat", shop.getEtWeiXin());

            //运费设置
            parameter.put("freight", shop.getEtFreight());//运费金额

            //送货范围
            parameter.put("range", shop.getEtSendRange());

            //是否启用 无需快递送货 1 或 0
            parameter.put("noexpress", shop.getCbNoCourier());//是否启用无需快递

            //是否启用 货到付款 1 或 0
            parameter.put("overpay", shop.getCbTopay());
            //店铺公告
            parameter.put("shopinfo",shop.getEtNotice());

            //店铺头像路径
            parameter.put("shoppic",shop.getChangeShopHeadPicUrl());
            //店铺招牌路径
            parameter.put("shopheader",shop.getChangeShopSignaPicUrl());

            //登录用户会话id
            parameter.put("session_id",Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            // A failed put is only printed; the keys added before it are still sent.
            e.printStackTrace();
        }
        // The body is built field for field the same as in doEditShopBase. The two methods differ
        // only in the endpoint path.
        ICHttpManager.getInstance(context).request("ApiShopBase/doCreateShop",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }

    /**
     * 编辑店铺
     * @param context   上下文
     * @param shop 店铺编辑页面存储的参数
     * @param resultListener    返回回调
     */
    public static void doEditShopBase(
            final Context context,
            final SaveEditShop shop,
            HttpServiceRequestCallBack resultListener
    ) {
        // Sends every shop field in one request. editShopBaseInfo and editShopShippingInfo split
        // most of the same fields across two requestV2 calls.
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("shop_id", Shop.getInstance(context).shopId);
            parameter.put("member_id", Member.getInstance(context).memberId);
            //店铺名称
            parameter.put("shop_name", shop.getEtName());

            // 店铺域名（二级域名）
            parameter.put("url_name",shop.getEtpersonalityUrl());

            //微信公众号
            parameter.put("wechat", shop.getEtWeiXin());

            //运费设置
            parameter.put("freight", shop.getEtFreight());//运费金额

            //送货范围
            parameter.put("range", shop.getEtSendRange());

            //是否启用 无需快递送货 1 或 0
            parameter.put("noexpress", shop.getCbNoCourier());//是否启用无需快递

            //是否启用 货到付款 1 或 0
            parameter.put("overpay", shop.getCbTopay());
            //店铺公告
            parameter.put("shopinfo",shop.getEtNotice());

            //店铺头像路径
            parameter.put("shoppic",shop.getChangeShopHeadPicUrl());
            //店铺招牌路径
            parameter.put("shopheader",shop.getChangeShopSignaPicUrl());

            //登录用户会话id
            parameter.put("session_id",Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiShopBase/doEditShopBase",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }
    /**请求店铺信息（可以用来判断是否拥有店铺）
     * @param context   上下文
     * @param resultListener    返回回调
     */
    public static void doViewShopBase(
            final Context context,
            HttpServiceRequestCallBack resultListener
    ) {
        // Sends member_id and shop_id but, unlike the other request(...) calls in this class, no
        // session_id.
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("shop_id",Shop.getInstance(context).shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiShopBase/doViewShopBase",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }

    /**
     * 创建店铺二维码
     * @param context   上下文
     * @param resultListener    返回回调
     */
    public static void doCreateQRCode(
            final Context context,
            HttpServiceRequestCallBack resultListener
    ) {
        // Carries all three ids, shop, member and session, and no form data.
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("shop_id",Shop.getInstance(context).shopId);
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiShopBase/doCreateQRCode",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }
    /**快捷创建店铺
     * @param context   上下文
     * @param shop_name 店铺名称
     * @param resultListener    返回回调
     */
    public static void doShortCutCreateShop(
            final Context context,
            final String shop_name,
            HttpServiceRequestCallBack resultListener
    ) {
        // Only the shop name comes from the caller; the member and session ids come from the
        // Member instance.
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            parameter.put("member_id",Member.getInstance(context).memberId);
            parameter.put("session_id",Member.getInstance(context).sessionId);
            parameter.put("shop_name",shop_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes through requestV2 but, unlike the other requestV2 calls here, passes false and puts
        // member_id and session_id in the body itself.
        ICHttpManager.getInstance(context).requestV2("ApiShopBase/doShortCutCreateShop",ICHttpManager.HttpMethod.HTTP_METHOD_POST,false,parameter,resultListener);
    }
    /**更改店铺基本信息
     * @param context   上下文
     * @param shop 店铺编辑页面存储的参数
     * @param resultListener    返回回调
     */
    public static void editShopBaseInfo(
            final Context context,
            final SaveEditShop shop,
            HttpServiceRequestCallBack resultListener
    ) {
        // Sends only the base-info subset: name, url_name, wechat and shopinfo. The picture paths
        // are read from getShopHeadUrl and getShopSignaUrl, not from the getChangeShopHeadPicUrl
        // and getChangeShopSignaPicUrl getters that doEditShopBase uses.
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            //店铺名称
            parameter.put("shop_name", shop.getEtName());

            // 店铺域名（二级域名）
            parameter.put("url_name",shop.getEtpersonalityUrl());

            //微信公众号
            parameter.put("wechat", shop.getEtWeiXin());

            //店铺公告
            parameter.put("shopinfo",shop.getEtNotice());

            //店铺头像路径
            parameter.put("shoppic",shop.getShopHeadUrl());
            //店铺招牌路径
            parameter.put("shopheader",shop.getShopSignaUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes true and puts no member, session or shop id in the body.
        ICHttpManager.getInstance(context).requestV2("ApiShopBase/editShopBaseInfo",ICHttpManager.HttpMethod.HTTP_METHOD_POST,true,parameter,resultListener);
    }
    /**更改店铺配送信息
     * @param context   上下文
     * @param shop 店铺编辑页面存储的参数
     * @param resultListener    返回回调
     */
    public static void editShopShippingInfo(
            final Context context,
            final SaveEditShop shop,
            HttpServiceRequestCallBack resultListener
    ) {
        // Sends only the shipping subset: freight, range, noexpress and overpay, taken from the
        // SaveEditShop getters as they stand.
        JSONObject parameter=null;
        try {
            parameter=new JSONObject();
            //运费设置
            parameter.put("freight", shop.getEtFreight());//运费金额

            //送货范围
            parameter.put("range", shop.getEtSendRange());

            //是否启用 无需快递送货 1 或 0
            parameter.put("noexpress", shop.getCbNoCourier());//是否启用无需快递

            //是否启用 货到付款 1 或 0
            parameter.put("overpay", shop.getCbTopay());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).requestV2("ApiShopBase/editShopShippingInfo",ICHttpManager.HttpMethod.HTTP_METHOD_POST,true,parameter,resultListener);
    }

    /**请求商家管理后台各个模块列表（新版本）
     * @param context   上下文
     * @param resultListener    返回回调
     */
    public static void shopSettingModules(
            final Context context,
            HttpServiceRequestCallBack resultListener
    ) {
        // An empty object is sent rather than null, and no fields are added to it.
        JSONObject parameter=new JSONObject();
        ICHttpManager.getInstance(context).requestV2("ApiShopBase/shopSettingModules",ICHttpManager.HttpMethod.HTTP_METHOD_POST,true,parameter,resultListener);
    }

    /**更新商家管理后台各个模块设置（新版本）
     * @param context   上下文
     * @param jsonObject 修改模块参数
     * @param resultListener    返回回调
     */
    public static void updateShopSettingModules(
            final Context context,
            final JSONObject jsonObject,
            final HttpServiceRequestCallBack resultListener) {
        // The caller's JSONObject goes straight to requestV2 with nothing added here, so its keys
        // and their shape are up to the caller.
        ICHttpManager.getInstance(context).requestV2("ApiShopBase/updateShopSettingModules",ICHttpManager.HttpMethod.HTTP_METHOD_POST,true,jsonObject,resultListener);
    }
}
