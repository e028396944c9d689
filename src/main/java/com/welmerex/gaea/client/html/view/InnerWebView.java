package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

/** The native web view of a webview element; its keys go to the element first. */
class InnerWebView extends WebView {
    final ExmobiWebView owner;

    InnerWebView(ExmobiWebView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return owner.onKeyDown(keyCode, getContext()) || super.onKeyDown(keyCode, event);
    }
}
