package com.welmerex.gaea.client.html.view;

/** Deferred repaint of the web view. */
class DeferredRefreshTask implements Runnable {
    private final ExmobiWebView owner;

    DeferredRefreshTask(ExmobiWebView view) {
        this.owner = view;
    }

    public void run() {
        owner.repaint();
    }
}
