/*
 * A plain holder with package-private fields and getters only. is_mandatory stays false unless a
 * value is given to it.
 */
package com.alneren.android.pynoo.models;

/**
 * The app version the server offers (ApiPublic/version "app_info"): title, text, download link and
 * whether the update is mandatory.
 */
public class AppInfo {
	String title;
	String content;
	String down_url;
	boolean is_mandatory;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDown_url() {
		return down_url;
	}

	public boolean is_mandatory() {
		return is_mandatory;
	}
}
