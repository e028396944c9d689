package com.welmerex.gaea.export.weixin;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's bridge to the WeChat share SDK (that SDK is not served, and no WeChat app
 * is here). Each share is reported through the handler as failed: message 231003 whose obj is
 * the JSON result {"errCode": -5, "errStr": ...} (errCode 0 would mean shared).
 */
public class ExmobiSdkWeixinEngine {
	public static final int MSG_WEIXIN_RESULT = 231003;
	static final int ERR_UNSUPPORT = -5;

	/** scene 0 is a friend, 1 the moments; the callbacks are page-script names, unused here. */
	public static void sendWebPage(String json, int scene, String callback, String errorCallback,
			Handler handler) {
		if (handler == null)
			return;
		JSONObject result = new JSONObject();
		try {
			result.put("errCode", ERR_UNSUPPORT);
			result.put("errStr", "WeChat is not available (stand-in SDK)");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.obtainMessage(MSG_WEIXIN_RESULT, result.toString()).sendToTarget();
	}
}
