package com.welmerex.gaea.client.common;

/** A page view that hosts a native web view, found by its element id. */
public interface WebViewHost {
    String getElementId();
}
