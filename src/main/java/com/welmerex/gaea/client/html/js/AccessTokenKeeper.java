/*
 * Saves a Weibo sign-in token's string under one key of a private preferences file, so a later
 * write replaces the earlier token.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's SharedPreferences.
 */
public class AccessTokenKeeper {
	static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token writes nothing.
		if (context == null || token == null)
			return;
		// apply() commits the edit in the background, so the call does not wait for the disk.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCESS_TOKEN, token.getToken()).apply();
	}
}
