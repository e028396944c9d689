package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.webkit.JavascriptInterface;

/** Logging bridge; the method names are the ones called from JavaScript. */
class JsLogBridge {
    private final ExmobiWebView owner;

    JsLogBridge(ExmobiWebView view) {
        this.owner = view;
    }

    @JavascriptInterface
    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    @JavascriptInterface
    public void i(String tag, String message) {
        Log.i(tag, message);
    }
}
