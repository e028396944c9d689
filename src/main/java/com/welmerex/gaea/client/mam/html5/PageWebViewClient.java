/*
 * Page-load callbacks for the activity's WebView. After each finished load or error, the bottom
 * bar is shown on a page with back history when the subpage flag is set, or hidden on the root
 * page per the root flag. Finished pages get their cached title back; failed loads blank the page
 * and swap the web container for the error view; SSL errors cancel the load; tel: links open the
 * dialer.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.util.AppUtil;

public class PageWebViewClient extends WebViewClient {
	final MamHtml5MainActivity activity;

	public PageWebViewClient(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// canGoBack tells a subpage from the root page; both bar flags count as set when nonzero
		// here.
		if (this.activity.webView.canGoBack()) {
			if (this.activity.navBarOnSubpage != 0) {
				this.activity.bottomBar.setVisibility(View.VISIBLE);
			}
		} else if (this.activity.navBarOnRoot != 0) {
			this.activity.bottomBar.setVisibility(View.GONE);
		}

		if ((this.activity.pageTitles != null)
				&& (this.activity.pageTitles.size() > 0)) {
			// 按URL恢复已缓存的页面标题
			String title = this.activity.pageTitles.get(url);
			if ((this.activity.titleView != null) && (title != null)
					&& (title.length() > 0)) {
				this.activity.titleView.setText(title);
			}
		}

		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		if (this.activity.webView.canGoBack()) {
			if (this.activity.navBarOnSubpage != 0) {
				this.activity.bottomBar.setVisibility(View.VISIBLE);
			}
		} else if (this.activity.navBarOnRoot == 1) {
			this.activity.bottomBar.setVisibility(View.GONE);
		}

		String message = view.getResources().getString(
				AppUtil.getResourceId(this.activity,"R.string.exmobi_mam_html5_loadfail"));
		this.activity.titleView.setText(message);

		// Loading a javascript: URL sets the body markup to an empty string, clearing whatever
		// error page the WebView rendered.
		String js = "javascript:document.body.innerHTML=" + "\""
				+ "" + "\"";
		view.loadUrl(js);

		// The error view replaces the web container until a reload or a back step swaps them back.
		this.activity.errorView.setVisibility(View.VISIBLE);
		this.activity.webContainer.setVisibility(View.GONE);

	}

	@Override
	public void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		// Cancelling stops the load rather than proceeding past the certificate error.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view,
			String url) {
		// Lower-casing lets TEL: or Tel: match too, while the unchanged url is what the dialer
		// receives.
		String lowercaseURL = url.toLowerCase();
		boolean overrideUrlLoading = false;
		if (lowercaseURL.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			overrideUrlLoading = true;
			// The view's context is cast to Activity to start the dialer intent.
			Context context = view.getContext();
			((Activity) context).startActivity(intent);
		} else {
			// Other schemes fall to the default, which returns false so the WebView loads them
			// itself.
			overrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
		}

		return overrideUrlLoading;
	}
}
