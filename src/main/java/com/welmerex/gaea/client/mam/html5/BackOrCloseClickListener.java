/*
 * Click handler that steps the activity's WebView back one page when it has history, and otherwise
 * finishes the activity, including when no WebView exists.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;

class BackOrCloseClickListener implements View.OnClickListener {
	final MamHtml5MainActivity activity;

	BackOrCloseClickListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if ((this.activity.webView != null) && (this.activity.webView.canGoBack())) {
			this.activity.webView.goBack();
		} else {
			this.activity.finish();
		}
	}
}
