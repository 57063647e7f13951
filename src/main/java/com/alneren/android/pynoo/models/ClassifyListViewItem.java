/*
 * A getter-only Serializable bean. product_count is a String, so counting or sorting by it needs
 * parsing first.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

/** One product category of the shop, with its number of products. */
public class ClassifyListViewItem implements Serializable {
    private String category_id;
    private String category_name;
    private String product_count;

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getProduct_count() {
        return product_count;
    }
}
