/*
 * Click handler that finishes the activity it was built with, whatever view was clicked.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
	final MamHtml5MainActivity activity;

	ExitClickListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
	}
}
