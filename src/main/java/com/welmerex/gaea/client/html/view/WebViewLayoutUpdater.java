/*
 * Moves and resizes the owner's WebView to a given box on the main thread by copying its x, y,
 * width and height into the view's AbsoluteLayout parameters.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.BoxRect;

class WebViewLayoutUpdater implements Runnable {
    private final ExmobiWebView owner;
    private final BoxRect rect;

    WebViewLayoutUpdater(ExmobiWebView view, BoxRect rect) {
        this.owner = view;
        this.rect = rect;
    }

    public void run() {
        try {
            if (owner.webView != null) {
                // The cast assumes an AbsoluteLayout parent; any failure, including a cast error,
                // is printed and the layout is left as it was.
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) owner.webView.getLayoutParams();
                params.x = rect.x;
                params.y = rect.y;
                params.width = rect.width;
                params.height = rect.height;
                owner.webView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
