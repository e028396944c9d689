/*
 * Resolves a pending JavaScript alert with JsResult.cancel() once its dialog is cancelled, so the
 * script that raised the alert stops waiting.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Alert cancel listener */
class AlertCancelListener implements DialogInterface.OnCancelListener {
    private final WebViewChromeClient chromeClient;
    private final JsResult result;

    AlertCancelListener(WebViewChromeClient client, JsResult result) {
        this.chromeClient = client;
        this.result = result;
    }

    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
