package com.welmerex.gaea.client.html.view;

/** The wait of a synchronous bridge call and the value that ends it. */
class BridgeCallLock {
    String retValue;
}
