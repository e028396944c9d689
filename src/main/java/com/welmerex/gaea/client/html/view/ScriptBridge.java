/*
 * Lets page JavaScript run a script or load a URL; each call arrives off the main thread, so the
 * work is posted to the main handler.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;

class ScriptBridge {
    final ExmobiWebView owner;

    ScriptBridge(ExmobiWebView view) {
        this.owner = view;
    }

    @JavascriptInterface
    public void executeScript(String script) {
        JScript js = owner.getPage().jscript;
        AppUtil.mainHandler.post(new ScriptExecuteTask(this, js, script));
    }

    @JavascriptInterface
    public void loadUrl(String url, String params) {
        AppUtil.mainHandler.post(new UrlLoadTask(owner, url));
    }
}
