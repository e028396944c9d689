/*
 * Removes the page's loading view from its content layout and nulls it, so later runs do nothing.
 */
package com.welmerex.gaea.client.mam.html5;

class ProgressRemovalTask implements Runnable {
	final MamHtml5PageView page;

	ProgressRemovalTask(MamHtml5PageView page) {
		this.page = page;
	}

	public void run() {
		if (this.page.loadingView != null) {
			this.page.getHtmlPage().getContentLayout().removeView(this.page.loadingView);
			this.page.loadingView = null;
		}
	}
}
