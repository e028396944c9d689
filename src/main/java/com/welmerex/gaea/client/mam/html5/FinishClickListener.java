package com.welmerex.gaea.client.mam.html5;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final MamHtml5MainActivity activity;

	FinishClickListener(MamHtml5MainActivity paramMamHtml5MainActivity) {
		this.activity = paramMamHtml5MainActivity;
	}

	/**
	 * Always finishes the activity, regardless of WebView history.
	 */
	@Override
	public void onClick(View paramView) {
		this.activity.finish();
	}
}
