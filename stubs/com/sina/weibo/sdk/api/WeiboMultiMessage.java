package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's share message (the Weibo SDK is not served).
 */
public class WeiboMultiMessage {
	public WebpageObject mediaObject;
}
