package com.alneren.android.pynoo.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product of the member's own shop as ApiProducts lists it; passed between screens as the
 * "product" / "goods" extra. Text fields start as "" so a new instance can be shown and compared.
 */
public class SProduct implements Serializable {

    private String product_id = "";
    private String id = "";
    private String name = "";
    private String price = "";
    private String pic = "";
    private String qrcode = "";
    private String pfrom = "";
    private String buycount = "";
    private String view_count = "";
    private String store = "";
    private String is_best = "";
    private String purchase_price = "";
    private String product_url = "";
    private String product_count = "";
    private List<ProductPic> product_pic = new ArrayList<>();
    /** Whether the list row shows the purchase price: screen state, not sent by the server. */
    private transient boolean showPurchase;

    public String getProduct_id() {
        return product_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPic() {
        return pic;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getPfrom() {
        return pfrom;
    }

    public String getBuycount() {
        return buycount;
    }

    public String getView_count() {
        return view_count;
    }

    public String getStore() {
        return store;
    }

    public String getIs_best() {
        return is_best;
    }

    public void setIs_best(String is_best) {
        this.is_best = is_best;
    }

    public String getPurchase_price() {
        return purchase_price;
    }

    public String getProduct_url() {
        return product_url;
    }

    public String getProduct_count() {
        return product_count;
    }

    public List<ProductPic> getProduct_pic() {
        return product_pic;
    }

    public boolean isShowPurchase() {
        return showPurchase;
    }

    public void setShowPurchase(boolean showPurchase) {
        this.showPurchase = showPurchase;
    }

    /** One picture of the product ({"pic": url}). */
    public static class ProductPic implements Serializable {
        private String pic = "";

        public String getPic() {
            return pic;
        }
    }
}
