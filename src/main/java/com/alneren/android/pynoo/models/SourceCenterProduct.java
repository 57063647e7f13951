/*
 * Wraps one page of source-centre products with total and maximum import counts kept as strings.
 */
package com.alneren.android.pynoo.models;

import java.util.ArrayList;
import java.util.List;

public class SourceCenterProduct {

    private List<SSourceProduct> goods_list;
    private String max_import_count;
    private String total_count;

    /**
     * Defaults are an empty list and empty strings, so a page without data still iterates and
     * displays.
     */
    public SourceCenterProduct() {
        this.goods_list = new ArrayList<>();
        this.total_count = "";
        this.max_import_count = "";
    }

    public List<SSourceProduct> getGoods_list() {
        return this.goods_list;
    }

    public String getMax_import_count() {
        return this.max_import_count;
    }

    public String getTotal_count() {
        return this.total_count;
    }

    public void setGoods_list(List<SSourceProduct> goods_list) {
        // Replaces the list reference instead of copying it, so later changes to the caller's list
        // show through here.
        this.goods_list = goods_list;
    }

    public void setMax_import_count(String max_import_count) {
        this.max_import_count = max_import_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }
}
