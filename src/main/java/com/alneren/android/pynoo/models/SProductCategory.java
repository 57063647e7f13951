package com.alneren.android.pynoo.models;

/**
 * A product-centre category or brand, filled by Gson from the category calls.
 */
public class SProductCategory {
    private String category_id;
    private String category_name;
    private String pic;
    private String brand_id;
    private String brand_name;

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getPic() {
        return pic;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }
}
