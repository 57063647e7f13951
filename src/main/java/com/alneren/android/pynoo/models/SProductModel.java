package com.alneren.android.pynoo.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One model (spec) of a shop product: its name, price and stock; goods_id is set once the server
 * has it. toJSONObject gives the form ApiProducts sends in "goods" / "newgoods".
 */
public class SProductModel implements Serializable {

    private String goods_id = "";
    private String spec = "";
    private String price = "";
    private String store = "";

    public SProductModel() {
    }

    public SProductModel(String goods_id, String spec, String price, String store) {
        this.goods_id = goods_id;
        this.spec = spec;
        this.price = price;
        this.store = store;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getSpec() {
        return spec;
    }

    public String getPrice() {
        return price;
    }

    public String getStore() {
        return store;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            if (goods_id != null && !goods_id.isEmpty()) {
                json.put("goods_id", goods_id);
            }
            json.put("spec", spec);
            json.put("price", price);
            json.put("store", store);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
