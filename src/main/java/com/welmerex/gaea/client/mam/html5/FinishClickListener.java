/*
 * Click handler that finishes the activity it holds, whichever view triggered the click.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final MamHtml5MainActivity activity;

	FinishClickListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
	}
}
