package com.welmerex.gaea.export.qq;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the app's bridge to the QQ share SDK (that SDK is not served, and no QQ app is
 * here). It registers nothing, and each share is reported through the handler as failed:
 * message 231004 with arg1 -1 (arg1 0 would mean shared).
 */
public class ExmobiSdkQQEngine {
	public static final int MSG_QQ_RESULT = 231004;

	/** Returns whether the QQ SDK could be set up: never here. */
	public static boolean init(Context context) {
		return false;
	}

	/** target is "QFriend" or "QZone"; callback is a page-script name, unused here. */
	public static void shareQQMessage(String target, String imgPath, int shareType, String title,
			String url, String summary, String callback, Handler handler) {
		if (handler != null) {
			handler.obtainMessage(MSG_QQ_RESULT, -1, 0, target).sendToTarget();
		}
	}
}
