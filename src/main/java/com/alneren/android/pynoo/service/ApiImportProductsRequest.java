package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.service.ICHttpManager.HttpMethod;
import com.alneren.android.pynoo.service.ICHttpManager.HttpServiceRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导入商品: copies product-centre products into the member's shop.
 */
public class ApiImportProductsRequest {

    /**
     * 按ID导入商品
     *
     * @param context
     * @param goodsIds 货源商品ID，多个用逗号分隔（例：21,22,23）
     * @param catId    导入到的店铺分类ID，空为不分类
     * @param callBack 成功: [{product_id, imported_goods_ids}]
     */
    public static void importProductByID(final Context context, String goodsIds, String catId, final HttpServiceRequestCallBack callBack) {
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            jParams.put("member_id", Member.getInstance(context).memberId);
            jParams.put("session_id", Member.getInstance(context).sessionId);
            jParams.put("goods_ids", goodsIds);
            jParams.put("cat_id", catId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICHttpManager.getInstance(context).request("ApiImportProducts/importProductByID", HttpMethod.HTTP_METHOD_POST, false, jParams, callBack);
    }
}
