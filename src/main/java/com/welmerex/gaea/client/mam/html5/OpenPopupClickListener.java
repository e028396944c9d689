/*
 * On each click, creates the activity's share popup if none is stored yet, reusing the stored one
 * afterwards, then shows the popup anchored to the toolbar layout.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;

class OpenPopupClickListener implements View.OnClickListener {
	final MamHtml5MainActivity activity;

	OpenPopupClickListener(MamHtml5MainActivity activity) {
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
