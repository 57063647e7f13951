/*
 * Describes one store: id, name, logo, description and its link, a share link, and join state and
 * count. All values are kept as strings.
 */
package com.alneren.android.pynoo.models;

import java.io.Serializable;

public class Stores implements Serializable{ 
	/**
	 * The fields are package-private, so classes in this package can assign them without the
	 * setters.
	 */
	String is_join;
	String join_count;
	String share_url;
	String store_desc;
	String store_desc_url;
	String store_id;
	String store_logo;
	String store_name;
	public String getIs_join() {
		// is_join is a string, so callers compare its text rather than test a boolean.
		return is_join;
	}
	public String getJoin_count() {
		// join_count is returned unparsed; callers convert it before any arithmetic.
		return join_count;
	}
	public String getShare_url() {
		return share_url;
	}
	public String getStore_desc() {
		return store_desc;
	}
	public String getStore_desc_url() {
		return store_desc_url;
	}
	public String getStore_id() {
		return store_id;
	}
	public String getStore_logo() {
		return store_logo;
	}
	public String getStore_name() {
		return store_name;
	}
	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}
	public void setJoin_count(String join_count) {
		this.join_count = join_count;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public void setStore_desc(String store_desc) {
		this.store_desc = store_desc;
	}
	public void setStore_desc_url(String store_desc_url) {
		this.store_desc_url = store_desc_url;
	}
	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
	public void setStore_logo(String store_logo) {
		this.store_logo = store_logo;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
	
}
