/*
 * Holds one product-centre product for display: text fields, four flags, its pictures and its
 * specs. The lists start empty and the flags start false, so a product with no pictures or specs
 * reads as empty lists and false flags unless the data sets them otherwise.
 */
package com.alneren.android.pynoo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A product-centre product with its pictures and specs (ApiProductCenter/getProductByID), filled by Gson.
 */
public class SourceCenterProductDetail {
    private String product_id;
    private String name;
    private String price;
    private String buy_count;
    private String share_goods_url;
    private String favorite_id;
    /**
     * Primitive, so a missing key leaves false rather than null.
     */
    private boolean is_import;
    private boolean is_favorited;
    private boolean allow_purchase;
    private boolean is_allow_import;
    /**
     * Starts empty, so callers can iterate without a null check unless the data replaces the list.
     */
    private List<ProductPic> product_pic = new ArrayList<>();
    private List<GoodsItem> goods = new ArrayList<>();

    /**
     * Explicit no-argument constructor; it runs the field initializers above.
     */
    public SourceCenterProductDetail() {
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

    public String getBuy_count() {
        return buy_count;
    }

    public String getShare_goods_url() {
        return share_goods_url;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public boolean is_import() {
        return is_import;
    }

    public boolean is_favorited() {
        return is_favorited;
    }

    public boolean isAllow_purchase() {
        return allow_purchase;
    }

    public boolean is_allow_import() {
        return is_allow_import;
    }

    public List<ProductPic> getProduct_pic() {
        return product_pic;
    }

    public List<GoodsItem> getGoods() {
        return goods;
    }

    /** One picture of the product. */
    public static class ProductPic {
        private String pic;

        public String getPic() {
            return pic;
        }
    }

    /** One spec of the product: its goods id, stock, prices and spec text. */
    public static class GoodsItem {
        private String goods_id;
        /**
         * Stock per spec, kept as text.
         */
        private String store;
        private String spec;
        /**
         * price, wholesale_price and mktprice are three independent strings for each spec.
         */
        private String price;
        private String wholesale_price;
        private String mktprice;

        public String getGoods_id() {
            return goods_id;
        }

        public String getStore() {
            return store;
        }

        public String getSpec() {
            return spec;
        }

        public String getPrice() {
            return price;
        }

        public String getWholesale_price() {
            return wholesale_price;
        }

        public String getMktprice() {
            return mktprice;
        }
    }
}
