package com.welmerex.gaea.client.html.view;

import android.webkit.WebView;

/** A web view handed to the renderer to place in its page, with the url it shows. */
public class WebViewInfo {
    public WebView webView;
    public String fullUrl;
    public boolean isLocalFile;
    public int viewId;
}
