/*
 * Confirms a pending JavaScript alert when its OK button is pressed, releasing the script that
 * called alert(); which button was clicked is not checked.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertOkListener implements DialogInterface.OnClickListener {
    private final WebViewChromeClient chromeClient;
    private final JsResult result;

    AlertOkListener(WebViewChromeClient client, JsResult result) {
        this.chromeClient = client;
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
