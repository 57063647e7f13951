/*
 * A Serializable category with settable id and name and a list of sub_categories children. The
 * list starts empty, so a category made with new Category() has no children.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chain store's goods or article category (from "categories"), with its sub-categories.
 */
public class Category implements Serializable {

    private String category_id;
    private String category_name;
    /**
     * Never null: the "全部" entry the screen adds and categories sent without children have none.
     */
    private List<sub_categories> sub_categories = new ArrayList<>();

    public Category() {
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public List<sub_categories> getSub_categories() {
        // Deserialisation can still set the field to null. In that case this returns a fresh empty
        // list that is not stored, so adding to it does not change the category.
        return sub_categories == null ? new ArrayList<sub_categories>() : sub_categories;
    }

    /**
     * A child category of a goods category.
     */
    public static class sub_categories implements Serializable {
        /**
         * Children have getters only, so they keep the values deserialisation gave them.
         */
        private String category_id;
        private String category_name;

        public String getCategory_id() {
            return category_id;
        }

        public String getCategory_name() {
            return category_name;
        }
    }
}
