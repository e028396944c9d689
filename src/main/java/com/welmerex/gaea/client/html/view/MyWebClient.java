/*
 * Handles page lifecycle, error and request callbacks for the WebView of one ExmobiWebView and
 * acts on that owner's state. On finish it injects the shared browser script, adds the bridge
 * scripts when the page enables the bridge, calls the configured finish function and fires a
 * plusready DOM event. Load errors go to the configured error function with the failing URL.
 * Encrypted local html, js and css files are served through LocalFileStream, and tel: links open
 * the dialer.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.LogUtil;
import com.welmerex.gaea.client.util.UrlUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

public class MyWebClient extends WebViewClient {
    final ExmobiWebView owner;
    public MyWebClient(ExmobiWebView view) {
        super();
        owner = view;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (owner.currentUrl == null || owner.currentUrl.length() == 0 ||
            owner.webView == null) {
            owner.currentUrl = "";
            return;
        }
        if (!owner.pageStarted) {
            AppContext.getInstance().hideLoading(owner.getPage());
        }
        owner.webView.loadUrl("javascript:" + ExmobiWebView.injectBrowserScript);
        if (owner.getPage().bridgeEnabled) {
            Log.e("webview", "onPageFinished");
            owner.webView.loadUrl("javascript:" + ExmobiWebView.bridgeScript);
            owner.webView.loadUrl("javascript:" + ExmobiWebView.bridgeClientScript);
        }
        try {
            JScript js = owner.getPage().jscript;
            if (js != null && owner.pageFinishedFunc != null && owner.pageFinishedFunc.length() > 0) {
                js.callJSFunction(owner.pageFinishedFunc);
            }
        } catch (Exception e) {
        }
        owner.webView.loadUrl("javascript:" + "var e = document.createEvent('HTMLEvents');var evt = 'plusready';e.initEvent(evt, false, true);document.dispatchEvent(e);");
        owner.currentUrl = "";
    }
    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        boolean isHttp = url.startsWith("http") || url.startsWith("https");
        owner.currentUrl = url;
        if (isHttp) {
            if (owner.pageStarted == false) {
                AppContext.getInstance().hideLoading(owner.getPage());
                owner.pageStarted = true;
            }
        }
        super.onPageStarted(view, url, favicon);
    }
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
        JScript js = owner.getPage().jscript;
        if (js != null && owner.errorFunc != null && owner.errorFunc.length() > 0) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("url", failingUrl);
            } catch (JSONException e) {
            }
            Object[] params = new Object[]{new NativeJson(jsonObj.toString())};
            js.callJSFunction(owner.errorFunc, params);
        }
    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (UrlUtil.isLocalFileUrl(url)) {
            File localFile = new File(url.replace("file://", ""));
            if (localFile.exists() && !localFile.isDirectory() && UrlUtil.isEncrypted(localFile)) {
                LocalFileStream ins = null;
                try {
                    ins = new LocalFileStream(localFile, AppConfig.getInstance().fileKey);
                    ins.skip(3);
                    if (url.contains(".html") || url.contains(".htm")) {
                        return new WebResourceResponse("text/html", "UTF-8", ins);
                    } else if (url.contains(".js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", ins);
                    } else if (url.contains(".css")) {
                        return new WebResourceResponse("text/css", "UTF-8", ins);
                    }
                    ins.close();
                    return null;
                } catch (Exception e) {
                    LogUtil.log("shouldInterceptRequest(): " + e.getMessage());
                    try {
                        if (ins != null) ins.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return super.shouldInterceptRequest(view, url);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = false;
        if (url.toLowerCase().startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity)view.getContext()).startActivity(intent);
            ret = true;
        } else {
            ret = super.shouldOverrideUrlLoading(view, url);
        }
        return ret;
    }
}
