/*
 * The outer class has no fields of its own. It only serves as a namespace for Goods, which carries
 * the linked goods' id and its is_join flag as strings.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

/**
 * A chain store's ad; only the goods of a goods ad (type "3") is read into this model.
 */
public class BrandAD implements Serializable {

    /**
     * The goods a goods ad links to.
     */
    public static class Goods implements Serializable {
        private String goods_id;
        private String is_join;

        public String getGoods_id() {
            return goods_id;
        }

        public String getIs_join() {
            return is_join;
        }
    }
}
