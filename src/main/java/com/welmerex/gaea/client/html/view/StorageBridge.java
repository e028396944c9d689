package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

class StorageBridge {
    final ExmobiWebView owner;

    StorageBridge(ExmobiWebView view) {
        this.owner = view;
    }

    @JavascriptInterface
    public String get(String key) {
        String str = owner.getPage().getStorageValue(key);
        return str;
    }

    @JavascriptInterface
    public String getArray(String key) {
        String str = owner.getPage().getStorageArray(key);
        return str;
    }

    @JavascriptInterface
    public boolean remove(String key) {
        boolean ok = owner.getPage().removeStorageValue(key);
        return ok;
    }

    @JavascriptInterface
    public boolean removeArray(String key) {
        boolean ok = owner.getPage().removeStorageArray(key);
        return ok;
    }

    @JavascriptInterface
    public boolean set(String key, String value) {
        boolean ok = owner.getPage().setStorageValue(key, value);
        return ok;
    }

    @JavascriptInterface
    public boolean setArray(String key, String[] values) {
        boolean ok = owner.getPage().setStorageArray(key, values);
        return ok;
    }
}
