/*
 * Sends a prepared Weibo share request on a background thread, passing along any stored access
 * token. If no token is stored it passes an empty string. The shared API has to exist beforehand,
 * and shareToWeibo creates it before starting this thread.
 */
package com.welmerex.gaea.client.mam.html5;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;

class WeiboShareRunnable implements Runnable{
	
	final SharePopup owner;
	final SendMultiMessageToWeiboRequest request;
	final AuthInfo authInfo;
	
	WeiboShareRunnable(SharePopup owner,SendMultiMessageToWeiboRequest request,AuthInfo authInfo){
		this.owner=owner;
		this.request=request;
		this.authInfo=authInfo;
	}

	@Override
	public void run() {
		
		String token = "";
		if (JSWeiboInfo.accessToken!=null){
			token = JSWeiboInfo.accessToken.getToken();
		}
		
		// WeiboAuthCallback stores any token returned by authorization, so later shares can reuse
		// it.
		JSWeiboInfo.mWeiboShareAPI.sendRequest(AppContext.getCurrentActivity(), request, authInfo,
		        token, new WeiboAuthCallback(this));
		
	}

}
