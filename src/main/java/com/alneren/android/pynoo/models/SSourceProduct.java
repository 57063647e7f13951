/*
 * Describes one product from the source centre, holding prices and counts as strings alongside
 * import, purchase and wholesale flags.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

public class SSourceProduct implements Serializable {
	/**
	 * allow_purchase and is_allow_import are package-private while the other fields are private,
	 * so code in this package can set those two directly.
	 */
	boolean allow_purchase;
	/**
	 * The counts are strings like the prices; callers convert them before comparing or summing.
	 */
	private String buy_count;
	private String goods_count;
	boolean is_allow_import;
	private String is_favorited;
	private boolean is_import;
	private String mktprice;
	private String name;
	private boolean one_generation;
	private String pic;
	private String price;
	private String product_id;
	private String shop_import_count;
	/**
	 * Unlike the other counts, the wholesale minimum is an int and defaults to 0 when it is never
	 * set.
	 */
	private int wholesale_min_count;
	private String wholesale_price;

	public String getBuy_count() {
		return this.buy_count;
	}

	public String getGoods_count() {
		return this.goods_count;
	}

	public String getIs_favorited() {
		return this.is_favorited;
	}

	public String getMktprice() {
		return this.mktprice;
	}

	public String getName() {
		return this.name;
	}

	public String getPic() {
		return this.pic;
	}

	public String getPrice() {
		return this.price;
	}

	public String getProduct_id() {
		return this.product_id;
	}

	public String getShop_import_count() {
		return this.shop_import_count;
	}

	public int getWholesale_min_count() {
		return this.wholesale_min_count;
	}

	public String getWholesale_price() {
		return this.wholesale_price;
	}

	public boolean isAllow_purchase() {
		return this.allow_purchase;
	}

	public boolean isOne_generation() {
		return this.one_generation;
	}

	/**
	 * These two getters reuse the field names instead of the isX form used by isAllow_purchase and
	 * isOne_generation.
	 */
	public boolean is_allow_import() {
		return this.is_allow_import;
	}

	/**
	 * Returns false until setIs_import is called, because a boolean field defaults to false.
	 */
	public boolean is_import() {
		return this.is_import;
	}

	public void setAllow_purchase(boolean allow_purchase) {
		this.allow_purchase = allow_purchase;
	}

	public void setBuy_count(String buy_count) {
		this.buy_count = buy_count;
	}

	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}

	public void setIs_allow_import(boolean is_allow_import) {
		this.is_allow_import = is_allow_import;
	}

	public void setIs_favorited(String is_favorited) {
		this.is_favorited = is_favorited;
	}

	public void setIs_import(boolean is_import) {
		this.is_import = is_import;
	}

	public void setMktprice(String mktprice) {
		this.mktprice = mktprice;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOne_generation(boolean one_generation) {
		this.one_generation = one_generation;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setShop_import_count(String shop_import_count) {
		this.shop_import_count = shop_import_count;
	}

	public void setWholesale_min_count(int wholesale_min_count) {
		this.wholesale_min_count = wholesale_min_count;
	}

	public void setWholesale_price(String wholesale_price) {
		this.wholesale_price = wholesale_price;
	}
}
