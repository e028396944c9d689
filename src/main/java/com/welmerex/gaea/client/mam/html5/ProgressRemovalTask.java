package com.welmerex.gaea.client.mam.html5;

class ProgressRemovalTask implements Runnable {
	final MamHtml5PageView page;

	ProgressRemovalTask(MamHtml5PageView paramMamHtml5PageView) {
		this.page = paramMamHtml5PageView;
	}

	public void run() {
		// Clearing loadingView after removal makes any further run a no-op.
		if (this.page.loadingView != null) {
			this.page.getHtmlPage().getContentLayout().removeView(this.page.loadingView);
			this.page.loadingView = null;
		}
	}
}
