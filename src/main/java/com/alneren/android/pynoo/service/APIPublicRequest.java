/*
 * Static wrappers for the public API endpoints. Each method builds a JSON body from its arguments
 * and, in many cases, from the session_id and member_id read from Member.getInstance(context). It
 * then passes the endpoint path, HTTP method, a boolean flag, the body and the callback to
 * ICHttpManager.getInstance(context).request or requestV2. Nothing is returned and the class holds
 * no state, so results reach the caller only through the callback. A JSONException while building
 * a body is logged, and the request is still sent with whatever fields were added before it.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.alneren.android.pynoo.components.share.ShareManager;
import com.alneren.android.pynoo.components.share.ShareParams;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.SaveEditShop;
import com.alneren.android.pynoo.service.ICHttpManager.HttpMethod;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;
import com.alneren.android.pynoo.utils.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIPublicRequest {

	/**
	 * 获取支付宝配置信息
	 * */
	public static void getAppAlipayInfo(Context context, HttpServiceRequestCallBack callBack) {

		// The body carries only the value from RSAUtil.pynooToken, with no session_id or
		// member_id. The no-argument JSONObject constructor declares no exception, so the object
		// is non-null by the time the request is sent.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("token", RSAUtil.pynooToken(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/getAppAlipayInfo", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 省份获取
	 * */
	public static void getProvList(Context context, HttpServiceRequestCallBack callBack) {
		// The province list needs nothing beyond the member's session pair, which the city and
		// district lookups below also send.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			jsonObject.put("member_id", Member.getInstance(context).memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/getProvList", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 市区获取
	 * */
	public static void getCityByID(Context context, String prov_id, HttpServiceRequestCallBack callBack) {
		// prov_id is sent under "region_id", the same key getAreaByID uses for its city id, so
		// only the endpoint path differs between the two lookups. Here the id goes into the JSON
		// as a string.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			jsonObject.put("member_id", Member.getInstance(context).memberId);
			jsonObject.put("region_id", prov_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/getCityByID", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 区县获取
	 * */
	public static void getAreaByID(Context context, int city_id, HttpServiceRequestCallBack callBack) {
		// city_id is an int, so it is written into the JSON as a number, whereas getCityByID sends
		// its id as a string.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			jsonObject.put("member_id", Member.getInstance(context).memberId);
			jsonObject.put("region_id", city_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/getAreaByID", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 快递获取
	 * */
	public static void getExpressName(Context context, HttpServiceRequestCallBack callBack) {

		// Only session_id is sent here; member_id is not included, unlike getBankList.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/getExpressName", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 银行获取
	 * */
	public static void getBankList(Context context, HttpServiceRequestCallBack callBack) {

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("member_id", Member.getInstance(context).memberId);
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/getBankList", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 启动图片获取
	 */
	public static void launchInfo(Context context,String screen,HttpServiceRequestCallBack callBack){
		// The body holds only screen; no session_id or member_id is added.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("screen", screen);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/launchInfo", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 上传图片
	 */
	public static void uploadPicture(Context context,String type,JSONObject jsonObject,HttpServiceRequestCallBack callBack){
		// The caller's jsonObject is filled in place and then sent, so any type, session_id or
		// member_id keys it already holds are overwritten. If jsonObject is null, the broad catch
		// absorbs the NullPointerException and the request goes out with a null body.
		try {
			jsonObject.put("type", type);
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			jsonObject.put("member_id", Member.getInstance(context).memberId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/uploadPicture", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 上传图片，只提交列表中的文件
	 */
	public static void uploadPictureForEditProduct(Context context, String type,	ArrayList<Object> strs,
			HttpServiceRequestCallBack callBack) {
		// Keys follow the list position, not a running count of files, so non-File entries leave
		// gaps: for [File, String, File] the body gets pic0 and pic2. A null strs throws out of
		// the method because only JSONException is caught.
		JSONObject jsonObject = new JSONObject();
		try {
			for(int i=0;i<strs.size();i++){
				String key="pic"+i;
				Object value=strs.get(i);
				if(value instanceof File ){
					jsonObject.put(key, value);
				}
			}
			jsonObject.put("type", type);
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			jsonObject.put("member_id", Member.getInstance(context).memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ICHttpManager.getInstance(context).request("ApiPublic/uploadPicture",HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}


	/**
	 *添加/编辑商品上传图片
	 * 不需要session_id ,member_id
	 */
	public static void uploadPictureV2(Context context,String type,JSONObject jsonObject,HttpServiceRequestCallBack callBack){
		try {
			// TextUtils.isEmpty is true for both null and "", so an empty type is left out rather
			// than sent. In that case a null jsonObject is passed on untouched instead of failing.
			if (!TextUtils.isEmpty(type)) {
				jsonObject.put("type", type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike uploadPicture, this goes through requestV2 with the flag set to true and adds no
		// session_id or member_id.
		ICHttpManager.getInstance(context).requestV2("ApiPublic/uploadPictureV2", HttpMethod.HTTP_METHOD_POST, true, jsonObject, callBack);
	}

	/**
	 *添加/编辑商铺上传图片
	 */
	public static void uploadPictureV2Change(Context context,ArrayList<Object> strs,
											 HttpServiceRequestCallBack callBack) {
		// Builds the pic keys the same way as uploadPictureForEditProduct, position gaps included.
		// It adds no type field and sends session_id and member_id to the uploadPictureV2
		// endpoint.
		JSONObject jsonObject = new JSONObject();
		try {
			for(int i=0;i<strs.size();i++){
				String key="pic"+i;
				Object value=strs.get(i);
				if(value instanceof File ){
					jsonObject.put(key, value);
				}
			}
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			jsonObject.put("member_id", Member.getInstance(context).memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ICHttpManager.getInstance(context).requestV2("ApiPublic/uploadPictureV2",HttpMethod.HTTP_METHOD_POST, true, jsonObject, callBack);
	}

	/**
	 * 统计分享数据
	 * */
	public static void saveShareInfo(Context context, ShareParams shareParams, HttpServiceRequestCallBack callBack) {

		JSONObject jsonObject = null;
		try {
			// A null shareParams throws a NullPointerException out of the method, since only
			// JSONException is caught.
			jsonObject = new JSONObject();
			jsonObject.put("member_id", Member.getInstance(context).memberId);
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			jsonObject.put("share_link_id", shareParams.linkId);
			// share_url is the value ShareManager.generateShareLinkURL returns for shareURL and
			// linkId, not shareURL as stored.
			jsonObject.put("share_url", ShareManager.generateShareLinkURL(shareParams.shareURL, shareParams.linkId));
			jsonObject.put("share_type", shareParams.shareType);
			jsonObject.put("share_to", shareParams.shareTo);
			jsonObject.put("share_info", shareParams.shareInfo);
			// The boolean is sent as a number: true becomes 1 and false becomes 0.
			jsonObject.put("is_qrcode", shareParams.isQRCode ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/saveShareInfo", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}
	
	/**
	 * 获取app 版本信息
	 */
	public static void fetchVersion(Context context, HttpServiceRequestCallBack callBack) {
		// A GET with a null body; no member or session data is sent.
		ICHttpManager.getInstance(context).requestV2("ApiPublic/version", HttpMethod.HTTP_METHOD_GET, false, null, callBack);
	}

	/**
	 * 检查app配置选项
	 */
	public static void checkAppOption(Context context,  HttpServiceRequestCallBack callBack) {
		// The session fields are the body of a GET request; how they are placed on the request is
		// left to ICHttpManager.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			jsonObject.put("member_id", Member.getInstance(context).memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/checkAppOption", HttpMethod.HTTP_METHOD_GET, true, jsonObject, callBack);
	}

	/**
	 * 反馈意见
	 * @param advice
	 * @param contact
	 * @param nickname
	 * @param picList
	 */
	public static void feedback(Context context,String advice,String contact,String nickname,List<String> picList , HttpServiceRequestCallBack callBack){
		// advice is always put. pics, contact and nickname are added only when present, so a null
		// or empty list or string leaves the key out entirely. No session_id or member_id is sent.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("advice", advice);
			if(picList != null && picList.size() > 0){
				// Strings are copied in list order, so ["a", "b"] becomes "pics": ["a", "b"].
				JSONArray jsonArray = new JSONArray();
				for(int i = 0; i < picList.size() ; i++){
					jsonArray.put(picList.get(i));
				}
				jsonObject.put("pics", jsonArray);
			}
			if(!TextUtils.isEmpty(contact)){
				jsonObject.put("contact", contact);
			}
			if(!TextUtils.isEmpty(nickname)){
				jsonObject.put("nickname", nickname);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).requestV2("ApiPublic/feedback", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 上传申请售后图片
	 * 
	 * @param context
	 * @param picList
	 * @param callBack
	 */
	public static void uploadRefund(Context context,ArrayList<Bitmap> picList, HttpServiceRequestCallBack callBack) {

		// Each bitmap is PNG-encoded and then Base64-encoded. A bitmap whose compress call returns
		// false or throws is skipped silently, so refund_pic can hold fewer entries than picList.
		ArrayList<String> listStr = new ArrayList<String>();
		JSONObject jsonObject = null;

		try {
			for (Bitmap mbitmap : picList) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					// PNG is lossless, so the quality argument 100 does not change the output.
					if (mbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
						baos.flush();
						baos.close();
						byte[] imgbyte = baos.toByteArray();
						// Base64.DEFAULT inserts line breaks into long output, so each encoded
						// string contains newlines.
						listStr.add(Base64.encodeToString(imgbyte, Base64.DEFAULT));
					}

				} catch (Exception e) {
				} finally {
					// Closing a ByteArrayOutputStream a second time has no effect, and its bytes
					// were already read above.
					baos.close();
				}

			}

			// Any exception up to here, including one from a null picList, lands in the outer
			// empty catch. jsonObject is then still null, and the request is sent with a null
			// body.
			jsonObject = new JSONObject();
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			jsonObject.put("member_id", Member.getInstance(context).memberId);

			// Each encoded image is wrapped as an object {"pic": base64}, so refund_pic is an
			// array of objects rather than bare strings.
			JSONArray jsonArray = new JSONArray();

			for (String str : listStr) {
				try {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("pic", str);
					jsonArray.put(jsonObjectTemp);
				} catch (Exception e) {
				}
			}
			jsonObject.put("refund_pic", jsonArray);

		} catch (Exception e) {
		}
		ICHttpManager.getInstance(context).request("ApiPublic/uploadRefund", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}
	
	/**
	 * 上传申请售后图片凭证图片
	 * 
	 * @param context
	 * @param picList
	 * @param callBack
	 */
	public static void uploadShopRefund(Context context,ArrayList<Bitmap> picList, String orderId, HttpServiceRequestCallBack callBack) {

		// Uses the same encoding and wrapping as uploadRefund; the only differences are the extra
		// order_id and the uploadShopRefund endpoint.
		ArrayList<String> listStr = new ArrayList<String>();
		JSONObject jsonObject = null;

		try {
			for (Bitmap mbitmap : picList) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					if (mbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
						baos.flush();
						baos.close();
						byte[] imgbyte = baos.toByteArray();
						listStr.add(Base64.encodeToString(imgbyte, Base64.DEFAULT));
					}

				} catch (Exception e) {
				} finally {
					baos.close();
				}

			}

			jsonObject = new JSONObject();
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			jsonObject.put("member_id", Member.getInstance(context).memberId);

			JSONArray jsonArray = new JSONArray();

			for (String str : listStr) {
				try {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("pic", str);
					jsonArray.put(jsonObjectTemp);
				} catch (Exception e) {
				}
			}
			jsonObject.put("refund_pic", jsonArray);
			jsonObject.put("order_id", orderId);

		} catch (Exception e) {
		}
		ICHttpManager.getInstance(context).request("ApiPublic/uploadShopRefund", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}
	/**
	 * 上传申请售后图片凭证图片
	 * 
	 * @param context
	 * @param picList
	 * @param callBack
	 */
	public static void uploadRefundPictures(Context context,
			JSONArray picList, HttpServiceRequestCallBack callBack) {

		// picList is sent exactly as the caller built it, with no encoding or wrapping. It goes to
		// the same ApiPublic/uploadRefund endpoint as uploadRefund, but with member_id only and no
		// session_id.
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();
			jsonObject.put("refund_pic", picList);
			jsonObject.put("member_id", Member.getInstance(context).memberId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/uploadRefund", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/** 请求今日工作台 */
	public static void WorkspaceData(Context context, HttpServiceRequestCallBack callBack) {

		// The session pair is the body of a GET sent through requestV2 with the flag set to true.
		JSONObject params = new JSONObject();
		try {
			params.put("session_id", Member.getInstance(context).sessionId);
			params.put("member_id", Member.getInstance(context).memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ICHttpManager.getInstance(context).requestV2("ApiPublic/WorkspaceData", HttpMethod.HTTP_METHOD_GET, true, params, callBack);
	}

	/**
	 * 修改商铺图片
	 * 
	 * @param context
	 * @param shop
	 * @param callBack
	 */
	public static void uploadPicByShop(Context context, SaveEditShop shop, HttpServiceRequestCallBack callBack) {

		// shoppic takes whatever shop.getIvLogoBase() returns; only member_id goes with it, and no
		// session_id is added.
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();
			jsonObject.put("member_id", Member.getInstance(context).memberId);
			jsonObject.put("shoppic", shop.getIvLogoBase());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/uploadPicByShop", HttpMethod.HTTP_METHOD_POST, false, jsonObject,
				callBack);
	}

	/**
	 * 修改商铺头部图片
	 * 
	 * @param context
	 * @param callBack
	 */
	public static void uploadShopHeader(Context context, String fileName, HttpServiceRequestCallBack callBack) {

		// fileName is sent unchanged under shopheader, with member_id but no session_id.
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();
			jsonObject.put("member_id", Member.getInstance(context).memberId);
			jsonObject.put("shopheader", fileName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/uploadShopHeader", HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 修改商品图片
	 * 
	 * @param context
	 * @param base64List
	 * @param callBack
	 */
	public static void uploadPicByProduct(Context context,
			ArrayList<String> base64List, HttpServiceRequestCallBack callBack) {

		// Each string is wrapped as {"pic": value} inside product_pic, the same shape as the
		// refund uploads. A null base64List throws out of the method, since only JSONException is
		// caught.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("member_id", Member.getInstance(context).memberId);
			jsonObject.put("session_id", Member.getInstance(context).sessionId);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < base64List.size(); i++) {
				try {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("pic", base64List.get(i));
					jsonArray.put(jsonObjectTemp);
				} catch (Exception e) {
				}
			}
			jsonObject.put("product_pic", jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/uploadPicByProduct",
				HttpMethod.HTTP_METHOD_POST, false, jsonObject, callBack);
	}

	/**
	 * 获取区域名称通过城市名称
	 * @param callBack
	 */
	public static void getProvCityByCityName(Context context, String cityName, HttpServiceRequestCallBack callBack){
		// city_name and the session pair are sent as a GET through request with the flag set to
		// true.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("city_name",cityName);
			jsonObject.put("session_id",Member.getInstance(context).sessionId);
			jsonObject.put("member_id", Member.getInstance(context).memberId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ICHttpManager.getInstance(context).request("ApiPublic/getProvCityByCityName", HttpMethod.HTTP_METHOD_GET, true, jsonObject, callBack);
	}
}
