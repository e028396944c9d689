/*
 * Teardown runnable that detaches the WebView from its container, destroys it, releases the share
 * popup and nulls all three activity fields, so code running later must check them for null.
 */
package com.welmerex.gaea.client.mam.html5;

class WebViewCleanupTask implements Runnable {
	final MamHtml5MainActivity activity;

	WebViewCleanupTask(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (this.activity.webContainer != null) {
			this.activity.webContainer.removeView(this.activity.webView);
		}

		this.activity.webContainer = null;
		if (this.activity.webView != null) {
			this.activity.webView. removeAllViews();
			this.activity.webView.destroyDrawingCache();
			this.activity.webView.destroy();
		}

		if (this.activity.sharePopup != null) {
			this.activity.sharePopup.release();
		}

		this.activity.webView = null;
		this.activity.sharePopup = null;
	}
}
