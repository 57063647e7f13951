package com.alneren.android.pynoo.models;

/** One product line of an order that a refund or return can be applied for. */
public class SourceCenterRefundProduct {
    private String item_id;
    private String goods_id;
    private String product_id;
    private String name;
    private String price;
    private String pic;

    public String getItem_id() {
        return item_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getProduct_id() {
        return product_id;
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
}
