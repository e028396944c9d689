/*
 * WebView chrome callbacks that drive the activity's progress bar and title. Progress below 100
 * shows the bar and sets its value, while 100 hides it. Each received title is shown trimmed and
 * cached by URL in pageTitles, except the load-failure title, which is replaced on screen by the
 * load-failure message and never cached.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welmerex.gaea.client.util.AppUtil;

class PageChromeClient extends WebChromeClient {

	final MamHtml5MainActivity activity;

	PageChromeClient(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 100) {
			if (this.activity.progressBar != null)
				this.activity.progressBar.setVisibility(View.GONE);
		} else {
			if (this.activity.progressBar != null) {
				this.activity.progressBar.setVisibility(View.VISIBLE);
				this.activity.progressBar.setProgress(newProgress);
			}
		}

		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// The URL is read when the title arrives, so the cached title is keyed to the page that
		// produced it.
		String url = view.getUrl();

		if ((title != null) && (title.length() > 0)) {
			// Compared exactly against the localized load-failure title string before trimming.
			if (title.equals(view.getResources().getString(
					AppUtil.getResourceId(this.activity,"R.string.exmobi_mam_html5_loadfail_title")))) {
				if (this.activity.titleView != null) {
					this.activity.titleView
							.setText(view
									.getResources()
									.getString(
											AppUtil.getResourceId(this.activity,
													"R.string.exmobi_mam_html5_loadfail")));
				}
			} else {
				if (this.activity.titleView != null) {

					this.activity.titleView.setText(title.trim());
				}
				this.activity.pageTitles.put(url, title.trim());
			}
		}
	}
}
