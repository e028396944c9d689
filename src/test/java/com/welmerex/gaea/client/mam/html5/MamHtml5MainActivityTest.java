/*
 * Drives MamHtml5MainActivity, the in-app web page screen, under Robolectric, and checks its
 * navigation, title, error view, bottom bar, share menu and share results. The shadow WebView
 * keeps no history and fires no client callbacks by itself. So start and open push history entries
 * and call onPageFinished the way a device WebView would, and History keeps back/forward steps
 * inside that history. Taps go through the activity's dispatchTouchEvent, so its own gesture
 * handling sees them. The main looper is idled around each tap so posted UI work has run before
 * assertions.
 */
package com.welmerex.gaea.client.mam.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MamHtml5MainActivityTest.History.class)
public class MamHtml5MainActivityTest {
	/** As a device's WebView: a step that leaves the history goes nowhere. */
	@Implements(WebView.class)
	public static class History extends ShadowWebView {
		@Implementation
		protected void goBackOrForward(int steps) {
			WebBackForwardList list = copyBackForwardList();
			// The target index must lie in [0, size). For example, at index 0 a step of -1 gives
			// -1 and does nothing, which lets back at the root fall through to closing.
			if (list.getCurrentIndex() + steps >= 0 && list.getCurrentIndex() + steps < list.getSize()) {
				super.goBackOrForward(steps);
			}
		}
	}

	/**
	 * Passed to the activity as its "url" extra, so it is the first page and the history's first
	 * entry.
	 */
	static final String ROOT = "http://127.0.0.1:8080/index.html";
	static final String SUB = "http://127.0.0.1:8080/sub.html";

	ActivityController<MamHtml5MainActivity> controller;

	MamHtml5MainActivity start(boolean navBarOnSubpage) {
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setClassName("com.welmerex.gaea", MamHtml5MainActivity.class.getName())
				.putExtra("url", ROOT).putExtra("navBarOnRoot", true)
				.putExtra("navBarOnSubpage", navBarOnSubpage);
		// setup() runs create, start and resume, so the web view exists and has loaded the url
		// before the history push below.
		controller = Robolectric.buildActivity(MamHtml5MainActivity.class, intent).setup();
		MamHtml5MainActivity a = controller.get();
		// The shadow WebView keeps no history by itself: record what a real one would.
		shadowOf(a.webView).pushEntryToHistory(a.webView.getUrl());
		return a;
	}

	/**
	 * Mirrors a real navigation: the load, a history entry, then the finished callback that
	 * updates the title and bars.
	 */
	void open(MamHtml5MainActivity a, String url) {
		a.webView.loadUrl(url);
		shadowOf(a.webView).pushEntryToHistory(url);
		shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, url);
	}

	/** A finger down and up at the centre of the view's drawn place, through the activity. */
	void tap(MamHtml5MainActivity a, View v) {
		// Idling first makes sure the view has its laid-out position before getLocationInWindow is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + v.getWidth() / 2f,
					xy[1] + v.getHeight() / 2f, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	String string(MamHtml5MainActivity a, String name) {
		// Resolves the id by name through AppUtil, so tests need no generated R class.
		return a.getString(AppUtil.getResourceId(a, "R.string." + name));
	}

	@Test
	public void backGoesBackInHistoryThenClosesAndCleansUp() {
		MamHtml5MainActivity a = start(false);
		ShadowWebView web = shadowOf(a.webView);
		assertEquals(ROOT, web.getLastLoadedUrl());
		open(a, SUB);
		tap(a, a.rootView.backButton);
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(ROOT, a.webView.getUrl());
		assertTrue(!a.isFinishing());
		tap(a, a.rootView.backButton);
		assertTrue(a.isFinishing());
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.wasDestroyCalled());
		assertNull(a.webView);
	}

	@Test
	public void doubleTapOnTitleScrollsToTopAndCloseFinishes() {
		MamHtml5MainActivity a = start(false);
		open(a, SUB);
		a.webView.scrollTo(0, 300);
		tap(a, a.titleView);
		assertEquals(300, a.webView.getScrollY());
		tap(a, a.titleView);
		assertEquals(0, a.webView.getScrollY());
		tap(a, a.rootView.closeButton);
		assertTrue(a.isFinishing());
	}

	@Test
	public void loadErrorShowsErrorViewAndReloadBringsPageBack() {
		MamHtml5MainActivity a = start(false);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The error view replaces the web container and the
		// title shows the load-failure text.
		shadowOf(a.webView).getWebViewClient().onReceivedError(a.webView, -2, "host lookup", ROOT);
		assertEquals(View.VISIBLE, a.errorView.getVisibility());
		assertEquals(View.GONE, a.webContainer.getVisibility());
		assertEquals(string(a, "exmobi_mam_html5_loadfail"), a.titleView.getText().toString());
		// Child 1 of the error view acts as the reload control. Tapping it reloads once and swaps
		// the two views back.
		tap(a, ((ViewGroup) a.errorView).getChildAt(1));
		assertEquals(1, shadowOf(a.webView).getReloadInvocations());
		assertEquals(View.GONE, a.errorView.getVisibility());
		assertEquals(View.VISIBLE, a.webContainer.getVisibility());
	}

	@Test
	public void bottomBarShowsOnSubpageAndHidesBackOnRoot() {
		// Both the root and subpage flags are on, yet the bottom bar stays hidden on the root
		// page; it shows only after navigating to SUB.
		MamHtml5MainActivity a = start(true);
		assertEquals(View.GONE, a.bottomBar.getVisibility());
		open(a, SUB);
		assertEquals(View.VISIBLE, a.bottomBar.getVisibility());
		// Back does not finish the page here. Only after the root reports finished does the bar
		// hide again.
		tap(a, a.bottomBar.getChildAt(0)); // back
		shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, ROOT);
		assertEquals(View.GONE, a.bottomBar.getVisibility());
	}

	@Test
	public void titleComesFromThePageAndReturnsWithIt() {
		MamHtml5MainActivity a = start(false);
		// Surrounding whitespace is trimmed from the page title.
		shadowOf(a.webView).getWebChromeClient().onReceivedTitle(a.webView, "  Home  ");
		assertEquals("Home", a.titleView.getText().toString());
		open(a, SUB);
		shadowOf(a.webView).getWebChromeClient().onReceivedTitle(a.webView,
				string(a, "exmobi_mam_html5_loadfail_title"));
		assertEquals(string(a, "exmobi_mam_html5_loadfail"), a.titleView.getText().toString());
		a.webView.goBack();
		shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, ROOT);
		// Returning to ROOT brings back the title first received for it.
		assertEquals("Home", a.titleView.getText().toString());
	}

	void menuItem(MamHtml5MainActivity a, int position) {
		tap(a, a.rootView.menuButton);
		assertTrue(a.sharePopup.isShowing());
		ListView list = a.sharePopup.getContentView().findViewById(
				AppUtil.getResourceId(a, "R.id.exmobi_mam_html5_pop_listview"));
		// The share menu always has 9 rows. Position 0 goes to the first page, 2 copies the link,
		// 3 opens it outside and 4 shares to Weixin.
		assertEquals(9, list.getAdapter().getCount());
		list.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuGoesBackToTheFirstPageFromAnyEntry() {
		MamHtml5MainActivity a = start(false);
		open(a, SUB);
		open(a, SUB + "?2");
		a.webView.goBack();
		menuItem(a, 0);
		assertEquals(ROOT, a.webView.getUrl());
	}

	@Test
	public void downloadsOpenOutsideAndOneNoAppOpensIsDropped() {
		MamHtml5MainActivity a = start(false);
		String file = "http://127.0.0.1:8080/f.zip";
		shadowOf(a.webView).getDownloadListener().onDownloadStart(file, "", "", "application/zip", 4);
		assertEquals(file, shadowOf(a).getNextStartedActivity().getDataString());
		// From here Robolectric throws when no app resolves a started intent. The second download
		// hits that case and must neither crash the test nor finish the activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(a.webView).getDownloadListener().onDownloadStart(file, "", "", "application/zip", 4);
		assertTrue(!a.isFinishing());
	}

	@Test
	public void menuCopiesLinkAndOpensItOutside() {
		MamHtml5MainActivity a = start(false);
		// Copying puts the current URL on the clipboard and dismisses the popup.
		menuItem(a, 2);
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(ROOT, clipboard.getText().toString());
		assertTrue(!a.sharePopup.isShowing());
		menuItem(a, 3);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(ROOT, started.getDataString());
	}

	@Test
	public void weixinShareSavesScreenshotAndToastsTheFailure() {
		MamHtml5MainActivity a = start(false);
		menuItem(a, 4);
		// The share saves a screenshot into the tmp directory. Weixin is not installed here, so a
		// failure toast follows.
		String[] shots = new File(AppUtil.getDirPath("tmp")).list();
		assertTrue(shots.length == 1 && shots[0].startsWith("htmlCacheBitmapPath"));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	void send(ShareResultHandler h, int what, int arg1, Object obj) {
		// Calls handleMessage directly with the given what, arg1 and obj, bypassing the looper.
		h.handleMessage(Message.obtain(h, what, arg1, 0, obj));
	}

	@Test
	public void shareResultCodesBecomeToasts() {
		ShareResultHandler h = new ShareResultHandler(start(false));
		send(h, 231001, 0, null);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		send(h, 231003, 0, "{\"errCode\":-2}");
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		send(h, 231003, 0, "{\"errCode\":0}");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		send(h, 231004, 1, null);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		send(h, 231003, 0, "not json");
		send(h, 999, 0, null);
		assertEquals(4, ShadowToast.shownToastCount());
	}

	@Test
	public void adapterRowsTakeTheItemsColours() {
		MamHtml5MainActivity a = start(false);
		ArrayList<ShareMenuItem> items = new ArrayList<ShareMenuItem>();
		items.add(new ShareMenuItem("one", 0, 0xff112233, 0xff445566, 0xff778899, 0xffaabbcc));
		items.add(new ShareMenuItem("two", 0, 0, 0, 0, 0));
		ShareMenuAdapter adapter = new ShareMenuAdapter(a, items);
		FrameLayout parent = new FrameLayout(a);
		View row = adapter.getView(0, null, parent);
		TextView label = row.findViewById(AppUtil.getResourceId(a, "R.id.exmobi_mam_html5_listitem_menutextview"));
		View line = row.findViewById(AppUtil.getResourceId(a, "R.id.exmobi_mam_html5_listitem_line"));
		assertEquals("one", label.getText().toString());
		assertEquals(0xff112233, label.getCurrentTextColor());
		assertEquals(0xff445566, ((ColorDrawable) line.getBackground()).getColor());
		// The row background is a state drawable, and getCurrent returns the one drawn in the
		// default state, which carries the item's third colour.
		assertEquals(0xff778899, ((ColorDrawable) row.getBackground().getCurrent()).getColor());
		adapter.getView(1, row, parent); // recycled: no divider colour clears the old one
		assertEquals(0, ((ColorDrawable) line.getBackground()).getColor());
		// A zero text colour is not applied, so the recycled label keeps the first row's colour.
		assertEquals(0xff112233, label.getCurrentTextColor());
	}
}
