/*
 * setNum is the only setter, so the quantity is the only field changed after parsing.
 */
package com.alneren.android.pynoo.models;

/**
 * One goods line of the cart (ApiCarts/carts, stores[].items[]), filled by Gson.
 */
public class CartItem {
    private String cart_id;
    private String goods_id;
    private String product_id;
    private String name;
    private String pic;
    private String spec;
    /**
     * Unlike most models here, price and num are numbers, so they are 0 when a value is missing.
     */
    private double price;
    private int num;

    public String getCart_id() {
        return cart_id;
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

    public String getPic() {
        return pic;
    }

    public String getSpec() {
        return spec;
    }

    public double getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
