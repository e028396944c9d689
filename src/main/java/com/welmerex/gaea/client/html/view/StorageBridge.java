/*
 * Exposes the page's key-value and array storage to JavaScript; each method forwards to the
 * owner's current page and hands its result straight back to the script.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

class StorageBridge {
    final ExmobiWebView owner;

    StorageBridge(ExmobiWebView view) {
        this.owner = view;
    }

    @JavascriptInterface
    public String get(String key) {
        return owner.getPage().getStorageValue(key);
    }

    @JavascriptInterface
    public String getArray(String key) {
        return owner.getPage().getStorageArray(key);
    }

    @JavascriptInterface
    public boolean remove(String key) {
        return owner.getPage().removeStorageValue(key);
    }

    @JavascriptInterface
    public boolean removeArray(String key) {
        return owner.getPage().removeStorageArray(key);
    }

    @JavascriptInterface
    public boolean set(String key, String value) {
        return owner.getPage().setStorageValue(key, value);
    }

    /**
     * The array arrives from JavaScript as a String[], while getArray returns a single String.
     */
    @JavascriptInterface
    public boolean setArray(String key, String[] values) {
        return owner.getPage().setStorageArray(key, values);
    }
}
