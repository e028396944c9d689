/*
 * Click handler that steps the WebView back through its history, hides the error view and shows
 * the web container again; with no WebView or no history it finishes the activity instead.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;

class BackOrFinishClickListener implements View.OnClickListener {
	final MamHtml5MainActivity activity;

	BackOrFinishClickListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if ((this.activity.webView != null) && (this.activity.webView.canGoBack())) {
			this.activity.webView.goBack();
			this.activity.errorView.setVisibility( View.GONE);

			if (this.activity.webContainer.getVisibility() == View.VISIBLE)
				return;

			this.activity.webContainer.setVisibility( View.VISIBLE);
		} else {

			this.activity.finish();
		}
	}
}
