/*
 * Handles taps on the rows of the share popup by mapping the row position to an action on the
 * owning SharePopup. Positions 0 to 3 act on the web view: go back to the first history entry,
 * reload, copy the URL, or open it in another app. Positions 4 to 8 first capture the page into
 * the owner's screenshot file and then pass the title, share text, URL and image path to the
 * WeChat, QQ or Weibo helpers. Every branch ends by dismissing the popup if it is showing, and
 * positions outside 0 to 8 do nothing.
 */
package com.welmerex.gaea.client.mam.html5;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.gaea.client.html.js.JSWeixinUtil;
import com.welmerex.gaea.export.qq.ExmobiSdkQQEngine;
import com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the popup's package-private fields directly, so it must be built with a fully constructed
 * SharePopup.
 */
class ShareItemClickListener implements AdapterView.OnItemClickListener {
	final SharePopup owner;

	ShareItemClickListener(SharePopup owner){
		this.owner =owner;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
    {
		// Back
		if (position == 0)
        {
			// goBack dereferences webView without a null check, unlike the branches below, so this
			// row expects the popup not to have been released.
			owner.goBack();
		    if (owner.self!=null){
		    	if (owner.self.isShowing()){
		    		owner.self.dismiss();
		    	}
		    }
        }
		//  Refresh
        else if (position == 1)
        {
        	if (owner.webView!=null){
        		owner.webView.reload();
        	}
        	if (owner.self!=null){
		    	if (owner.self.isShowing()){
		    		owner.self.dismiss();
		    	}
		    }
        }
        // copy link
        else if (position == 2)
        {
        	if (owner.webView!=null){
        		// The clipboard helper trims the URL before storing it.
        		SharePopup.copyToClipboard(owner.webView.getUrl(), owner.context);
        	}
        	if (owner.self!=null){
		    	if (owner.self.isShowing()){
		    		owner.self.dismiss();
		    	}
		    }
        }
        // open the page in an external app
        else if(position == 3){
        	if (owner.webView!=null){
        		// Uses an implicit ACTION_VIEW intent, so the system chooses which installed app
        		// handles the page URL.
        		Uri uri = Uri.parse(owner.webView.getUrl());
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		owner.context.startActivity(intent);
        	}
        	if (owner.self!=null){
		    	if (owner.self.isShowing()){
		    		owner.self.dismiss();
		    	}
		    }
        }
        //  微信好友分享
        else if (position == 4)
        {
          	// 分享到微信好友 Share to weixin friends
        	owner.captureScreen();
        	// captureScreen on the line above sets owner.shotPath only when both the web view and
        	// the shot canvas exist; otherwise the previous path, or the empty string, is sent as
        	// imgPath.
        	JSWeixinUtil.initWeiXinUtil(null, owner.context);
        	String url = owner.webView.getUrl();
        	JSONObject jsonobj = new JSONObject();
			try {
				jsonobj.put("imgPath", owner.shotPath);
				jsonobj.put("title", owner.titleView.getText());
				jsonobj.put("description",owner.buildShareText());
	    		jsonobj.put("url", url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	// A JSONException from any put is only printed, so the payload may lack the later keys
        	// but is still sent.
        	ExmobiSdkWeixinEngine.sendWebPage(jsonobj.toString(), 0, null,null, owner.handler);
        	if (owner.self!=null){
		    	if (owner.self.isShowing()){
		    		owner.self.dismiss();
		    	}
		    }
        }
      	//  微信朋友圈分享
        else if (position == 5)
        {
          	// 分享到微信朋友圈 Share to weixin Moments
        	owner.captureScreen();
        	JSWeixinUtil.initWeiXinUtil(null, owner.context);
        	String url = owner.webView.getUrl();
        	JSONObject jsonobj = new JSONObject();
			try {
				jsonobj.put("imgPath", owner.shotPath);
				jsonobj.put("title", owner.titleView.getText().toString());
				jsonobj.put("description",owner.buildShareText());
	    		jsonobj.put("url", url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	// Apart from converting the title to a String, this branch differs from the friends
        	// branch only in passing 1 instead of 0 here.
        	ExmobiSdkWeixinEngine.sendWebPage(jsonobj.toString(), 1, null,null, owner.handler);
        	if (owner.self!=null){
		    	if (owner.self.isShowing()){
		    		owner.self.dismiss();
		    	}
		    }
        }
        // qq 朋友分享
        else if(position == 6)
        {
          	// share to qq friends
        	owner.captureScreen();
        	
        	String url = owner.webView.getUrl();
        	
        	ExmobiSdkQQEngine.init(owner.context);
        	// The QQ friends and QZone branches differ only in this first string argument.
        	ExmobiSdkQQEngine.shareQQMessage("QFriend", owner.shotPath,2,
        			owner.titleView.getText().toString(), url, owner.buildShareText(), null, owner.handler);
        	
        	if (owner.self!=null){
		    	if (owner.self.isShowing()){
		    		owner.self.dismiss();
		    	}
		    }
        }
        // qq 空间
        else if(position == 7)
        {
          	// share to qzone
        	owner.captureScreen();
        	
        	String url = owner.webView.getUrl();
        	
        	ExmobiSdkQQEngine.init(owner.context);
        	ExmobiSdkQQEngine.shareQQMessage("QZone", owner.shotPath,2,
        			owner.titleView.getText().toString(), url, owner.buildShareText(), null, owner.handler);
        	
        	if (owner.self!=null){
		    	if (owner.self.isShowing()){
		    		owner.self.dismiss();
		    	}
		    }
        }
        //  微博分享
        else if(position == 8)
        {
        	owner.captureScreen(); 
        	String url = owner.webView.getUrl();
        	String imgPath = owner.shotPath;
        	String title = owner.titleView.getText().toString();
        	String description = owner.buildShareText();
        	
        	
        	// SharePopup.shareToWeibo builds the request and sends it on a new thread, so the
        	// dismiss below runs without waiting for the share.
        	owner.shareToWeibo(url,title,description,imgPath);
        	
        	if (owner.self!=null){
		    	if (owner.self.isShowing()){
		    		owner.self.dismiss();
		    	}
		    }
         }
	
	}
}
