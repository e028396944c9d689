package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's entry point (the Weibo SDK is not served, and no Weibo app is
 * here). The API it returns registers nothing and signs nobody in: every request is reported to
 * the listener as failed.
 */
public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
					AuthInfo authInfo, String token, WeiboAuthListener listener) {
				if (listener != null) {
					listener.onWeiboException(new WeiboException(
							"Weibo is not available (stand-in SDK), app key " + appKey));
				}
				return false;
			}
		};
	}
}
