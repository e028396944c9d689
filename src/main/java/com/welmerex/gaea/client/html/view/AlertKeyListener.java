/*
 * Handles keys on a JavaScript alert dialog; back confirms the alert's result, while every other
 * key returns true and so is consumed here.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

class AlertKeyListener implements DialogInterface.OnKeyListener {
    private final WebViewChromeClient chromeClient;
    private final JsResult result;

    AlertKeyListener(WebViewChromeClient client, JsResult result) {
        this.chromeClient = client;
        this.result = result;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result.confirm();
            // False lets the dialog still process back itself.
            return false;
        }
        return true;
    }
}
