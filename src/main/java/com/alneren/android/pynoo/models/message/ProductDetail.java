/*
 * Holds one product's details as text fields plus two lists: pictures of the inner ProductPic type
 * and goods of SProductModel. Every field starts as an empty string or an empty ArrayList, so a
 * fresh instance returns no nulls until a setter stores one. Getters return the list objects
 * themselves, so adding to a returned list changes this instance, while setters replace the list
 * reference.
 */
package com.alneren.android.pynoo.models.message;

import com.alneren.android.pynoo.models.SProductModel;

import java.util.ArrayList;
import java.util.List;

public class ProductDetail {
    private String product_id = "";
    private String member_id = "";
    private String shop_id = "";
    private String ptype = "";
    private String pfrom = "";
    /**
     * The one_ and all_ prefixed fields form two parallel groups of the same shape: a flag, a
     * price, a start time, an end time and a per value. Nothing here links the two groups or
     * checks that a start time comes before its end time.
     */
    private String one_low = "";
    private String all_low = "";
    /**
     * Elements are ProductPic, a non-static inner class, so each one is tied to an enclosing
     * ProductDetail instance.
     */
    private List<ProductPic> product_pic = new ArrayList<ProductPic>();
    private String name = "";
    /**
     * price is text, so any arithmetic must parse it first. Parsing the default "" with
     * Double.parseDouble throws NumberFormatException, so callers need a guard for the unset case.
     */
    private String price = "";
    private String one_per = "";
    private String one_low_price = "";
    private String one_low_starttime = "";
    private String one_low_endtime = "";
    private String all_per = "";
    private String all_low_price = "";
    private String all_low_starttime = "";
    private String all_low_endtime = "";
    /**
     * is_baoyou and is_best are strings, not Boolean, so a flag is kept as the text received and
     * any test against it must compare strings.
     */
    private String is_baoyou = "";

    /**
     * store is declared below its accessors. Member order in the source has no effect on access.
     */
    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    private String store = "";
    private String is_best = "";
    /**
     * uptime and last_modify are stored as raw text, with no time parsing or ordering between
     * them.
     */
    private String uptime = "";
    private String last_modify = "";
    private String remark = "";
    private List<SProductModel> goods = new ArrayList<SProductModel>();

    public String getAll_low() {
        return all_low;
    }

    public String getAll_low_endtime() {
        return all_low_endtime;
    }

    public String getAll_low_price() {
        return all_low_price;
    }

    public String getAll_low_starttime() {
        return all_low_starttime;
    }

    public String getAll_per() {
        return all_per;
    }

    /**
     * The returned list is the live field, so sorting or clearing it changes this instance's goods
     * directly.
     */
    public List<SProductModel> getGoods() {
        return goods;
    }

    public String getIs_baoyou() {
        return is_baoyou;
    }

    public String getIs_best() {
        return is_best;
    }

    public String getLast_modify() {
        return last_modify;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getName() {
        return name;
    }

    public String getOne_low() {
        return one_low;
    }

    public String getOne_low_endtime() {
        return one_low_endtime;
    }

    public String getOne_low_price() {
        return one_low_price;
    }

    public String getOne_low_starttime() {
        return one_low_starttime;
    }

    public String getOne_per() {
        return one_per;
    }

    public String getPfrom() {
        return pfrom;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public List<ProductPic> getProduct_pic() {
        return product_pic;
    }

    public String getPtype() {
        return ptype;
    }

    public String getRemark() {
        return remark;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getUptime() {
        return uptime;
    }

    public void setAll_low(String all_low) {
        this.all_low = all_low;
    }

    public void setAll_low_endtime(String all_low_endtime) {
        this.all_low_endtime = all_low_endtime;
    }

    public void setAll_low_price(String all_low_price) {
        this.all_low_price = all_low_price;
    }

    public void setAll_low_starttime(String all_low_starttime) {
        this.all_low_starttime = all_low_starttime;
    }

    public void setAll_per(String all_per) {
        this.all_per = all_per;
    }

    /**
     * Passing null replaces the empty-list default. Code that then iterates getGoods() without a
     * null check fails with NullPointerException.
     */
    public void setGoods(List<SProductModel> goods) {
        this.goods = goods;
    }

    public void setIs_baoyou(String is_baoyou) {
        this.is_baoyou = is_baoyou;
    }

    public void setIs_best(String is_best) {
        this.is_best = is_best;
    }

    public void setLast_modify(String last_modify) {
        this.last_modify = last_modify;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOne_low(String one_low) {
        this.one_low = one_low;
    }

    public void setOne_low_endtime(String one_low_endtime) {
        this.one_low_endtime = one_low_endtime;
    }

    public void setOne_low_price(String one_low_price) {
        this.one_low_price = one_low_price;
    }

    public void setOne_low_starttime(String one_low_starttime) {
        this.one_low_starttime = one_low_starttime;
    }

    public void setOne_per(String one_per) {
        this.one_per = one_per;
    }

    public void setPfrom(String pfrom) {
        this.pfrom = pfrom;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    /**
     * The same null rule applies to the picture list: null here replaces the empty default.
     */
    public void setProduct_pic(List<ProductPic> product_pic) {
        this.product_pic = product_pic;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    /**
     * Being a non-static inner class, each ProductPic keeps a reference to its enclosing
     * ProductDetail. Code outside the class creates one with detail.new ProductPic().
     */
    public class ProductPic {
        /**
         * pic is public and also has accessors, so direct field writes and setPic reach the same
         * value. It starts as "" rather than null.
         */
        public String pic = "";

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
