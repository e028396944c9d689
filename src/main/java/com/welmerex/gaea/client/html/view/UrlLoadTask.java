package com.welmerex.gaea.client.html.view;

class UrlLoadTask implements Runnable {
    private final ExmobiWebView owner;
    private final String url;

    UrlLoadTask(ExmobiWebView view, String url) {
        this.owner = view;
        this.url = url;
    }

    public void run() {
        if (owner.isLocalFile && !url.startsWith(owner.fileUrlPrefix)) {
            owner.webView.loadUrl("file://" + url);
        } else {
            owner.webView.loadUrl(url);
        }
    }
}
