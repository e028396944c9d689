package com.welmerex.gaea.client.mam.html5;

import android.view.MotionEvent;
import android.view.View;

class DoubleTapScrollListener implements View.OnTouchListener {
	final MamHtml5MainActivity activity;
	int touchCount;
	int firstTapTime;
	int secondTapTime;

	DoubleTapScrollListener(MamHtml5MainActivity activity) {
		this.activity = activity;
		this.touchCount = 0;
		this.firstTapTime = 0;
		this.secondTapTime = 0;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every second press closes a pair, and if it came within 1000 ms
		// of the first, the WebView scrolls to the top. The counters reset either way.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.touchCount = this.touchCount + 1;

			if (this.touchCount == 1) {
				this.firstTapTime = (int) System.currentTimeMillis();
			} else if (this.touchCount == 2) {
				this.secondTapTime = (int) System.currentTimeMillis();
				if (this.secondTapTime - this.firstTapTime < 1000
						&& this.activity.webView != null) {
					this.activity.webView.scrollTo(0, 0);
				}
				this.touchCount = 0;
				this.firstTapTime = 0;

				this.secondTapTime = 0;
			}
		}
		// Returning true consumes every touch, so the view's own touch handling never runs.
		return true;
	}
}
