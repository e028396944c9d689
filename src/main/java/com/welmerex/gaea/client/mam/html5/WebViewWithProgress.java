/*
 * Container that builds a full-size WebView and, for the horizontal style, lays a progress bar
 * inflated from a layout resource along its top edge; callers reach both through the getters.
 */
package com.welmerex.gaea.client.mam.html5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.util.AppUtil;

/**
 * 网页加载时显示进度条的WebView容器
 */
public class WebViewWithProgress extends RelativeLayout {
	
	private WebView webView = null;
	private ProgressBar progressBar = null;
	private RelativeLayout progressContainer = null;
	private Context context;
	
	/**
	 * Held as an ordinal and compared in initViews against ProgressStyle.Horizontal.ordinal().
	 */
	private int progressStyle = ProgressStyle.Horizontal.ordinal();
	public static int defaultProgressHeight = 8;
	/**
	 * Passed straight to addView as the bar height, so it is in pixels; 8 unless the static
	 * default is changed first.
	 */
	private int progressHeight = defaultProgressHeight;

	public WebViewWithProgress(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public WebViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		this.webView = new WebView(context);
		// The WebView is added first so the bar, added after it, draws on top.
		addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		if (this.progressStyle == ProgressStyle.Horizontal.ordinal()) {
			progressBar = (ProgressBar) LayoutInflater.from(context).inflate(
					AppUtil.getResourceId(context,"R.layout.exmobi_mam_html5_progress_horizontal"), null);
			// A range of 0 to 100 matches the progress values a WebChromeClient reports.
			progressBar.setMax(100);
			progressBar.setProgress(0);
			addView(progressBar, LayoutParams.MATCH_PARENT, progressHeight);
		}
	}
	
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public WebView getWebView() {
		return webView;
	}

}
