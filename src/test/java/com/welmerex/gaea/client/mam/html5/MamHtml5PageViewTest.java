/*
 * Checks that a page with an html5page element puts a loading spinner over its web view and
 * removes it once the web view has loaded. The page is started through GaeaAndroidTest.start, and
 * the view's loadingView is followed from creation to null. Drawing the frame once and idling lays
 * out the views, so the spinner's position and its place in the frame's child order can be
 * checked.
 */
package com.welmerex.gaea.client.mam.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaAndroidTest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ExmobiWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MamHtml5PageViewTest {
    @Test
    public void html5PageDropsItsLoadingViewWhenTheWebViewHasLoaded() throws Exception {
        // The html5page element comes before the webview, so the two are body children 0 and 1.
        GaeaAndroid a = GaeaAndroidTest.start("<html><body><html5page/><webview url=\"/sdcard/index.html\" style=\"height:100px\"/></body></html>");
        HtmlPage page = a.getCurrentFrame().getPage();
        MamHtml5PageView view = (MamHtml5PageView) page.body.children.get(0);
        assertTrue(page.isHtml5Page);
        assertSame(view, page.html5View);
        assertNotNull(view.loadingView);
        // The loading view lives in the page's content layout, not inside the html5page node.
        assertSame(page.getContentLayout(), view.loadingView.getParent());

        ExmobiWebView web = (ExmobiWebView) page.body.children.get(1);
        // Drawing into a throwaway bitmap gives the views real sizes and positions before they are
        // measured below.
        page.frame.draw(new Canvas(Bitmap.createBitmap(page.frame.getWidth(), page.frame.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        View spinner = ((ViewGroup) view.loadingView).getChildAt(0);
        Rect r = new Rect(0, 0, spinner.getWidth(), spinner.getHeight());
        page.frame.offsetDescendantRectToMyCoords(spinner, r); // centred in the frame, drawn over its web view
        assertEquals(new Point(page.frame.getWidth() / 2, page.frame.getHeight() / 2), new Point(r.centerX(), r.centerY()));
        // The loading view sits directly after the web view among the frame's children, so it is
        // drawn on top of it.
        assertSame(web.webView, page.frame.getChildAt(page.frame.indexOfChild(view.loadingView) - 1));
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        client.onPageStarted(web.webView, "file:///sdcard/index.html", null);
        client.onPageFinished(web.webView, "file:///sdcard/index.html");
        // Removal is posted rather than done inside onPageFinished, so the view is still present
        // until the main looper runs.
        assertNotNull(view.loadingView);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.loadingView);
    }
}
