package com.alneren.android.pynoo.models;

/**
 * One recharge choice of the top-up grid: the face value or data plan (key) and what it costs (price).
 */
public class Recharge {

    private String key;
    private String price;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
