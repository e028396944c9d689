/*
 * Tears down the owner's WebView on the main thread: unregisters the view from the page renderer,
 * marks it destroyed, detaches and destroys the WebView, then drops the page reference.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.render.PageRenderer;

class WebViewDestroyer implements Runnable {
    private final ExmobiWebView owner;

    WebViewDestroyer(ExmobiWebView view) {
        this.owner = view;
    }

    public void run() {
        ((PageRenderer) ComponentRegistry.getInstance().getComponent(0)).unregisterView(owner);
        owner.isDestroyed = true;
        if (owner.webView != null) {
            if (owner.getPage().getContainer() != null) {
                owner.getPage().getContainer().removeView(owner.webView);
            }
            owner.webView.removeAllViews();
            owner.webView.destroyDrawingCache();
            owner.webView.destroy();
            // Nulling the field makes the null checks in other posted tasks skip the destroyed
            // WebView.
            owner.webView = null;
        }
        owner.pageRef = null;
    }
}
