/*
 * Hands WebView download requests to another app: the URL becomes an ACTION_VIEW intent, so the
 * system picks which installed app opens or fetches it.
 */
package com.welmerex.gaea.client.mam.html5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class ExternalDownloadListener implements DownloadListener {
	final MamHtml5MainActivity activity;

	ExternalDownloadListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		// A null or empty URL is dropped without any message.
		if ((url != null) && (url.length() > 0)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				this.activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no installed app opens this address: nothing is opened
			}
		}
	}
}
