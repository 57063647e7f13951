/*
 * Holds the shopping cart as a plain data class. Each Cart instance is one line item: product ids,
 * name, model, count, price, freight and a check flag. The static fields are shared by the whole
 * process and hold the delivery and contact details plus the cart list itself, so every screen
 * reads and writes the same values.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Cart implements Serializable {
	 
	/**
	 * Only instance fields are written when a Cart is serialized; the static delivery fields and
	 * the static list are never part of that form.
	 */
	private static final long serialVersionUID = -6039603347942100878L;

	/**
	 * These static strings belong to the class, not to any item, so a value set here is seen by
	 * every caller until it is overwritten.
	 */
	public static String weixin ="";
	public static String province = "";
	public static String provinceid ="";
	public static String city = "";
	public static String cityid = "";
	public static String region = "";
	public static String regionid = "";
	public static String consignee = "";
	public static String mobile = "";
	public static String address = "";
	public static String memo= "";
	
	/**
	 * One shared list holds every item; callers add, remove or read entries on this same object.
	 */
	public static ArrayList<Cart> cartproducts = new ArrayList<Cart>();
	public String productid = "", productpic = "", productname = "",
			productcode = "", productmodelid = "", productmodelname = "";
	public int productcount = 0;
	public double productprice = 0.0;
	public double freight = 0.0;
	/**
	 * Stored as a string flag starting at "0"; nothing here checks which other values callers
	 * write.
	 */
	public String isCheck = "0";
	public static ArrayList<Cart> getCartproducts() {
		return cartproducts;
	}
	public static void setCartproducts(ArrayList<Cart> cartproducts) {
		// Swaps the shared reference; code still holding the old list keeps seeing the old
		// contents.
		Cart.cartproducts = cartproducts;
	}
	public double getFreight() {
		return freight;
	}
	public String getIsCheck() {
		return isCheck;
	}
	public String getProductcode() {
		return productcode;
	}
	public int getProductcount() {
		return productcount;
	}
	public String getProductid() {
		return productid;
	}
	public String getProductmodelid() {
		return productmodelid;
	}
	public String getProductmodelname() {
		return productmodelname;
	}
	public String getProductname() {
		return productname;
	}
	public String getProductpic() {
		return productpic;
	}
	public double getProductprice() {
		return productprice;
	}
	public void setFreight(double freight) {
		this.freight = freight;
	}
	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}
	public void setProductcount(int productcount) {
		this.productcount = productcount;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public void setProductmodelid(String productmodelid) {
		this.productmodelid = productmodelid;
	}
	public void setProductmodelname(String productmodelname) {
		this.productmodelname = productmodelname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public void setProductpic(String productpic) {
		this.productpic = productpic;
	}
	public void setProductprice(double productprice) {
		this.productprice = productprice;
	}
	
	
}
