package com.welmerex.gaea.client.html.view;

/** Reloads the web view's resolved URL, as a local file when flagged. */
class UrlReloadTask implements Runnable {
    private final ExmobiWebView owner;

    UrlReloadTask(ExmobiWebView view) {
        this.owner = view;
    }

    public void run() {
        if (owner.isLocalFile && !owner.resolvedUrl.startsWith(owner.fileUrlPrefix)) {
            owner.webView.loadUrl("file://" + owner.resolvedUrl);
        } else {
            owner.webView.loadUrl(owner.resolvedUrl);
        }
    }
}
