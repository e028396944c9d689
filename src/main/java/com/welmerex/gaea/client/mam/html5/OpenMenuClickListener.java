/*
 * Click handler that builds the activity's share popup on first click from its WebView, title view
 * and share data, keeps it on the activity for later clicks, and shows it anchored at the toolbar.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;

class OpenMenuClickListener implements View.OnClickListener {
	final MamHtml5MainActivity activity;

	OpenMenuClickListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (this.activity.sharePopup == null) {
			this.activity.sharePopup = new SharePopup(this.activity,
					this.activity.webView, this.activity.titleView,
					this.activity.shareInfo, this.activity.shareItems);
		}

		if (this.activity.sharePopup != null)
			this.activity.sharePopup.showAt(this.activity.toolbarLayout);
	}
}
