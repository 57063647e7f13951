/*
 * Describes one goods entry in a store: ids, name, prices, profit, spec, share link and wholesale
 * data. Prices, counts and flags are strings, except the stock and wholesale minimum, which are
 * ints, and allow_purchase, which is a boolean.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

public class StoresGoods implements Serializable{
	/**
	 * The fields are package-private apart from wholesale_min_count, so classes in this package
	 * can set all the others directly.
	 */
	boolean allow_purchase;
	String buy_count;
	String goods_id;
	String goods_name;
	/**
	 * Prices and profit are strings; nothing here parses them or checks how they relate.
	 */
	String goods_price;
	String goods_retail_price;
	/**
	 * is_wholesale is a string flag, unlike the boolean allow_purchase.
	 */
	String is_wholesale;
	String lowest_wholesale_price;
	String pic;
	String product_id;
	String profit;
	String share_goods_url;
	String spec;
	/**
	 * store is an int and reads 0 until it is set.
	 */
	int store;
	/**
	 * Private, so outside code reaches it only through its getter and setter; it defaults to 0.
	 */
	private int wholesale_min_count;
	
	public boolean isAllow_purchase() {
		return allow_purchase;
	}
	public String getBuy_count() {
		return buy_count;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public String getGoods_retail_price() {
		return goods_retail_price;
	}
	public String getIs_wholesale() {
		return is_wholesale;
	}
	public String getLowest_wholesale_price() {
		return lowest_wholesale_price;
	}
	public String getPic() {
		return pic;
	}
	public String getProduct_id() {
		return product_id;
	}
	public String getProfit() {
		return profit;
	}
	public String getShare_goods_url() {
		return share_goods_url;
	}
	public String getSpec() {
		return spec;
	}
	public int getStore() {
		// Returned as stored; nothing compares it with buy_count or the wholesale minimum.
		return store;
	}
	public int getWholesale_min_count() {
		return wholesale_min_count;
	}
	public void setAllow_purchase(boolean allow_purchase) {
		this.allow_purchase = allow_purchase;
	}
	public void setBuy_count(String buy_count) {
		this.buy_count = buy_count;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public void setGoods_retail_price(String goods_retail_price) {
		this.goods_retail_price = goods_retail_price;
	}
	public void setIs_wholesale(String is_wholesale) {
		this.is_wholesale = is_wholesale;
	}
	public void setLowest_wholesale_price(String lowest_wholesale_price) {
		this.lowest_wholesale_price = lowest_wholesale_price;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public void setProfit(String profit) {
		this.profit = profit;
	}
	public void setShare_goods_url(String share_goods_url) {
		this.share_goods_url = share_goods_url;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	public void setStore(int store) {
		this.store = store;
	}
	public void setWholesale_min_count(int wholesale_min_count) {
		this.wholesale_min_count = wholesale_min_count;
	}
	
}
