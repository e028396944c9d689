package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ExmobiWebView;

/** A web view as page script sees it in a bridge call; bridgeReturnStr answers the call. */
public class JSWebviewViewValue {
    private ExmobiWebView view;

    public void setView(ExmobiWebView view) {
        this.view = view;
    }

    public void bridgeReturnStr(long callId, String value) {
        view.onBridgeReturn(callId, value);
    }
}
