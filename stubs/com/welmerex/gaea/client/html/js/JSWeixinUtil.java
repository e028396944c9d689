package com.welmerex.gaea.client.html.js;

import android.content.Context;

/**
 * Stand-in for the app's WeChat set-up helper (the WeChat SDK is not served, and no WeChat app is
 * here): it registers nothing.
 */
public class JSWeixinUtil {
	/** Returns whether the app could be registered with WeChat: never here. */
	public static boolean initWeiXinUtil(Object scriptValue, Context context) {
		return false;
	}
}
