/*
 * Click handler that reloads the current page and swaps the error view back out for the web
 * container.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	final MamHtml5MainActivity activity;

	ReloadClickListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.webView.reload();
		this.activity.errorView.setVisibility(View.GONE );
		this.activity.webContainer.setVisibility( View.VISIBLE);
	}
}
