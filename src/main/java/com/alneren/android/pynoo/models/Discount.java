/*
 * Carries one coupon as received: its id, money, condition and scope as strings, plus start and
 * end times as longs.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

public class Discount implements Serializable{
	/**
	 * The fields are package-private, so classes in this package can set them without the setters.
	 */
	String coupon_condition;
	String coupon_id;
	String coupon_money;
	String coupon_scope;
	/**
	 * The times are kept exactly as given; nothing checks that the end comes after the start or
	 * that the coupon has begun.
	 */
	long end_time;
	long start_time;
	public String getCoupon_condition() {
		return coupon_condition;
	}
	public String getCoupon_id() {
		return coupon_id;
	}
	public String getCoupon_money() {
		return coupon_money;
	}
	public String getCoupon_scope() {
		return coupon_scope;
	}
	public long getEnd_time() {
		return end_time;
	}
	public long getStart_time() {
		return start_time;
	}
	public void setCoupon_condition(String coupon_condition) {
		this.coupon_condition = coupon_condition;
	}
	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}
	public void setCoupon_money(String coupon_money) {
		this.coupon_money = coupon_money;
	}
	public void setCoupon_scope(String coupon_scope) {
		this.coupon_scope = coupon_scope;
	}
	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}
	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}
	

}
