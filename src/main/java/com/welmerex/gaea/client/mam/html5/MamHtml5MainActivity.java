/*
 * Builds the HTML5 browser screen in code in onCreate and loads the start url into its WebView.
 * The title bar and the bottom bar must be built before buildContent, because the content area is
 * laid out below and above them by their generated ids. The share items are built last, from the
 * root view's colours. The listener and client objects each receive this activity and work on its
 * package-visible fields (views, flags, titles, share items). AppContext.currentActivity points
 * here from onCreate and again on every onResume. The WebView cleanup is posted to the main
 * handler on destroy.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The HTML5 browser screen. Started by an Intent carrying the page's "url" and the booleans
 * "navBarOnSubpage" (show the bottom bar on a sub-page) and "navBarOnRoot" (hide it again back
 * on the first page). Its root view is a MamHtml5MainRelayout holding the title bar, the web page
 * with its progress bar, the error view and the bottom bar.
 */
public class MamHtml5MainActivity extends Activity {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_NAV_BAR_ON_ROOT = "navBarOnRoot";
	public static final String EXTRA_NAV_BAR_ON_SUBPAGE = "navBarOnSubpage";

	MamHtml5MainRelayout rootView;
	RelativeLayout toolbarLayout;
	TextView titleView;
	WebViewWithProgress webContainer;
	WebView webView;
	ProgressBar progressBar;
	View errorView;
	LinearLayout bottomBar;

	/**
	 * Kept as 0 or 1 rather than as booleans; onCreate sets 1 when the intent extra is true and 0
	 * when it is false or missing.
	 */
	int navBarOnRoot = 0;
	int navBarOnSubpage = 0;
	/** Page titles by url, restored when a url is shown again. */
	HashMap<String, String> pageTitles = new HashMap<String, String>();

	SharePopup sharePopup = null;
	/** Share results (231001-231004) from the share menu, shown as toasts. */
	Handler shareInfo;
	ArrayList<ShareMenuItem> shareItems = new ArrayList<ShareMenuItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.currentActivity = this;
		Intent intent = getIntent();
		navBarOnRoot = intent.getBooleanExtra(EXTRA_NAV_BAR_ON_ROOT, false) ? 1 : 0;
		navBarOnSubpage = intent.getBooleanExtra(EXTRA_NAV_BAR_ON_SUBPAGE, false) ? 1 : 0;
		// Built before the views, so the handler exists by the time any share item can be clicked.
		shareInfo = new ShareResultHandler(this);

		rootView = new MamHtml5MainRelayout(this);
		rootView.setBackgroundColor(rootView.bgColor);
		buildTitleBar();
		buildBottomBar();
		buildContent();
		buildShareItems();
		setContentView(rootView);

		String url = intent.getStringExtra(EXTRA_URL);
		// A missing or empty url leaves the WebView blank; nothing is loaded.
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume so that, after another activity has taken the current slot,
		// AppContext points back to this screen.
		AppContext.currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		// The cleanup is posted to the main handler rather than run here, so it runs after
		// onDestroy has returned.
		AppUtil.getMainHandler().post(new WebViewCleanupTask(this));
		super.onDestroy();
	}

	void showToast(String message) {
		rootView.showToast(message);
	}

	private void buildTitleBar() {
		// 48 dip is both the icon size and the bar height; at density 2.0 it is 96 pixels.
		int size = AppUtil.dipToPx(48);
		toolbarLayout = rootView.toolbarLayout = new RelativeLayout(this);
		// A generated id lets the content frame's BELOW rule refer to the bar.
		toolbarLayout.setId(View.generateViewId());
		toolbarLayout.setBackgroundColor(rootView.accentColor);

		rootView.backButton = addIcon(toolbarLayout, "exmobi_mam_html5_icon_back",
				new BackOrFinishClickListener(this), RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rootView.menuButton = addIcon(toolbarLayout, "exmobi_mam_html5_icon_menu",
				new OpenMenuClickListener(this), RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// Anchored LEFT_OF the menu button's id, so the menu button must be added first. The title
		// then sits between back and close.
		rootView.closeButton = addIcon(toolbarLayout, "exmobi_mam_html5_icon_close",
				new FinishClickListener(this), RelativeLayout.LEFT_OF, rootView.menuButton.getId());

		titleView = new TextView(this);
		titleView.setTextColor(rootView.textColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		titleView.setOnTouchListener(new DoubleTapScrollListener(this));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, size);
		// The title stretches across whatever width is left between the back and close buttons.
		lp.addRule(RelativeLayout.RIGHT_OF, rootView.backButton.getId());
		lp.addRule(RelativeLayout.LEFT_OF, rootView.closeButton.getId());
		toolbarLayout.addView(titleView, lp);

		RelativeLayout.LayoutParams barLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, size);
		barLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootView.addView(toolbarLayout, barLp);
	}

	/**
	 * Adds a 48 dip square icon under one RelativeLayout rule. The anchor is RelativeLayout.TRUE
	 * for the ALIGN_PARENT rules or a sibling's view id for LEFT_OF.
	 */
	private ImageView addIcon(RelativeLayout parent, String drawable, View.OnClickListener listener,
			int rule, int anchor) {
		int size = AppUtil.dipToPx(48);
		ImageView icon = iconButton(drawable, listener);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		lp.addRule(rule, anchor);
		parent.addView(icon, lp);
		return icon;
	}

	private ImageView iconButton(String drawable, View.OnClickListener listener) {
		ImageView icon = new ImageView(this);
		icon.setId(View.generateViewId());
		// The drawable is looked up by name at run time; a missing name gives id 0.
		icon.setImageResource(AppUtil.getResourceId(this, "R.drawable." + drawable));
		icon.setScaleType(ImageView.ScaleType.CENTER);
		icon.setOnClickListener(listener);
		return icon;
	}

	/** Back, exit and more; hidden until a sub-page shows it (see PageWebViewClient). */
	private void buildBottomBar() {
		bottomBar = rootView.bottomBar = new LinearLayout(this);
		bottomBar.setId(View.generateViewId());
		bottomBar.setBackgroundColor(rootView.darkBgColor);
		// GONE, so the bar takes no space until a sub-page shows it.
		bottomBar.setVisibility(View.GONE);
		View.OnClickListener[] listeners = { new BackOrCloseClickListener(this),
				new ExitClickListener(this), new OpenPopupClickListener(this) };
		String[] icons = { "exmobi_mam_html5_icon_back", "exmobi_mam_html5_icon_close",
				"exmobi_mam_html5_icon_menu" };
		// The icons and listeners arrays are paired by index: back, close, menu. Width 0 with
		// weight 1 gives each of the three buttons an equal share of the bar.
		for (int i = 0; i < icons.length; i++) {
			bottomBar.addView(iconButton(icons[i], listeners[i]),
					new LinearLayout.LayoutParams(0, AppUtil.dipToPx(48), 1));
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootView.addView(bottomBar, lp);
	}

	/** The web page (with its progress bar) and, in its place after a failed load, the error view. */
	private void buildContent() {
		// The frame stacks the web container and the error view in the same space; the error view
		// starts GONE.
		rootView.contentFrame = new FrameLayout(this);
		webContainer = new WebViewWithProgress(this);
		webView = webContainer.getWebView();
		progressBar = webContainer.getProgressBar();
		// JavaScript is enabled before any url is loaded in onCreate.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebViewClient(this));
		webView.setWebChromeClient(new PageChromeClient(this));
		webView.setDownloadListener(new ExternalDownloadListener(this));
		rootView.contentFrame.addView(webContainer);

		LinearLayout error = new LinearLayout(this);
		error.setOrientation(LinearLayout.VERTICAL);
		error.setGravity(Gravity.CENTER);
		error.setVisibility(View.GONE);
		TextView message = new TextView(this);
		message.setTextColor(rootView.darkTextColor);
		message.setText(AppUtil.getResourceId(this, "R.string.exmobi_mam_html5_loadfail"));
		error.addView(message);
		Button reload = new Button(this);
		reload.setText(AppUtil.getResourceId(this, "R.string.exmobi_mam_html5_reload"));
		reload.setOnClickListener(new ReloadClickListener(this));
		error.addView(reload);
		errorView = error;
		rootView.contentFrame.addView(errorView);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Needs the ids of both the title bar and the bottom bar, which is why buildTitleBar and
		// buildBottomBar run first.
		lp.addRule(RelativeLayout.BELOW, toolbarLayout.getId());
		lp.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		rootView.addView(rootView.contentFrame, lp);
	}

	/** In the order ShareItemClickListener dispatches: positions 0 to 8. */
	private void buildShareItems() {
		// Each name builds both a string key, exmobi_mam_html5_menu_<name>, and a drawable key,
		// exmobi_mam_html5_icon_<name>. The list order becomes the click positions.
		String[] names = { "first", "reload", "copy", "open", "weixin", "moments", "qq", "qzone",
				"weibo" };
		for (String name : names) {
			// Colour order matches the ShareMenuItem constructor: white text, dark text colour as
			// divider, dark background and accent colour when pressed.
			shareItems.add(new ShareMenuItem(
					getString(AppUtil.getResourceId(this, "R.string.exmobi_mam_html5_menu_" + name)),
					AppUtil.getResourceId(this, "R.drawable.exmobi_mam_html5_icon_" + name),
					rootView.whiteColor, rootView.darkTextColor, rootView.darkBgColor,
					rootView.accentColor));
		}
	}
}
