package com.welmerex.gaea.client.mam.html5;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
        GaeaAndroid a = GaeaAndroidTest.start("<html><body><html5page/><webview url=\"/sdcard/index.html\" style=\"height:100px\"/></body></html>");
        HtmlPage page = a.getCurrentFrame().getPage();
        MamHtml5PageView view = (MamHtml5PageView) page.body.children.get(0);
        assertTrue(page.isHtml5Page);
        assertSame(view, page.html5View);
        assertNotNull(view.loadingView);
        assertSame(page.getContentLayout(), view.loadingView.getParent());

        ExmobiWebView web = (ExmobiWebView) page.body.children.get(1);
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        client.onPageStarted(web.webView, "file:///sdcard/index.html", null);
        client.onPageFinished(web.webView, "file:///sdcard/index.html");
        assertNotNull(view.loadingView);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.loadingView);
    }
}
