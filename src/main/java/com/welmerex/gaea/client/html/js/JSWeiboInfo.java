package com.welmerex.gaea.client.html.js;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The process's Weibo state: the signed-in token (null until a sign-in completes) and the share
 * API, created once by the first share.
 */
public class JSWeiboInfo {
	public static Oauth2AccessToken accessToken = null;
	public static IWeiboShareAPI mWeiboShareAPI = null;
}
