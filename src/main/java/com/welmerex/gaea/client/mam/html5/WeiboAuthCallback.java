/*
 * Receives the result of Weibo authorization started from WeiboShareRunnable. On success it parses
 * the token into the shared static JSWeiboInfo.accessToken and saves it only if the session is
 * valid. Errors are logged, and a cancel is ignored.
 */
package com.welmerex.gaea.client.mam.html5;

import android.os.Bundle;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.js.AccessTokenKeeper;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.welmerex.gaea.client.util.LogUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class WeiboAuthCallback implements WeiboAuthListener{

	final WeiboShareRunnable owner;
	WeiboAuthCallback(WeiboShareRunnable owner){
		this.owner=owner;
	}
	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Bundle values) {
		// The parsed token is stored even when it turns out to be invalid, so WeiboShareRunnable
		// will still read it on the next share.
		JSWeiboInfo.accessToken= Oauth2AccessToken.parseAccessToken(values);

		if (JSWeiboInfo.accessToken.isSessionValid()) {
			AccessTokenKeeper.writeAccessToken(AppContext.getCurrentActivity(), JSWeiboInfo.accessToken);	
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		LogUtil.log(e.getMessage());
	}

}
