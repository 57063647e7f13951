package com.alneren.android.pynoo.baidu;

/** Settings of the Baidu push service. */
public class BaiduPush {
	/** The app's Baidu push API key (placeholder, like the app's other keys). */
	public static String APIkey = "YOUR_BAIDU_PUSH_API_KEY";
}
