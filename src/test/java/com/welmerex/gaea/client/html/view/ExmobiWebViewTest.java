/*
 * Robolectric tests for ExmobiWebView, a page element backed by an Android WebView. open writes a
 * bridged page with page callbacks and launches the activity. It draws once, which places the
 * WebView, then returns the element. The Urls shadow records every loadUrl, so the scripts
 * injected as javascript: urls can be checked, and @Before empties its static list. Tests drive
 * the WebView's client, chrome client, JavaScript interfaces and download listener by hand, and
 * read what the page script recorded through js().
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.FontFactory;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.event.DownloadComponent;
import com.welmerex.gaea.client.core.event.DownloadTask;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.AppUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExmobiWebViewTest.Urls.class)
public class ExmobiWebViewTest {
    /** Keeps every url a web view is asked to load. */
    @Implements(WebView.class)
    public static class Urls extends ShadowWebView {
        /**
         * Static, so it is shared by every test and cleared before each one.
         */
        static final List<String> loaded = new ArrayList<String>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling super keeps ShadowWebView's own record of the last loaded url, which the
            // tests also read.
            super.loadUrl(url);
        }
    }

    /**
     * loaded counts onload calls, titles and errs collect notify titles and error urls, and ask
     * answers a bridge call with id and "oper:params" through bridgeReturnStr.
     */
    static final String SCRIPT = "<script>var loaded = 0, titles = [], errs = [];"
        + "function onLoad() { loaded++; } function onNote(p) { titles.push(p.title); } function onErr(p) { errs.push(p.url); }"
        + "function ask(wv, id, oper, params) { wv.bridgeReturnStr(id, oper + ':' + params); }</script>";
    File dir;
    GaeaAndroid activity;
    HtmlPage page;

    @Before
    public void clear() {
        Urls.loaded.clear();
    }

    /**
     * A self-closing element with no inline content.
     */
    ExmobiWebView open(String attrs) throws Exception {
        return open(attrs, "/>");
    }

    /**
     * end either closes the tag or carries inline content. The body's 20px side padding narrows
     * the element but adds no height.
     */
    ExmobiWebView open(String attrs, String end) throws Exception {
        dir = Files.createTempDirectory("web").toFile();
        File f = new File(dir, "page.uixml");
        Files.write(f.toPath(), ("<html bridge=\"true\"><head>" + SCRIPT + "</head><body style=\"padding:0 20px\"><webview id=\"w\" " + attrs
            + " onload=\"onLoad\" onerror=\"onErr\" onnotify=\"onNote\" style=\"height:150px\"" + end + "</body></html>").getBytes("UTF-8"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GaeaAndroid.class).setData(Uri.parse(f.getAbsolutePath()));
        activity = Robolectric.buildActivity(GaeaAndroid.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.getCurrentFrame().getPage();
        Bitmap bm = Bitmap.createBitmap(page.frame.getWidth(), page.frame.getHeight(), Bitmap.Config.ARGB_8888);
        page.frame.draw(new Canvas(bm)); // the device's draw pass paints the page
        // Idling after the draw runs whatever the draw pass posted before the element is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ExmobiWebView) page.body.children.get(0);
    }

    /**
     * Wrapping in String() returns numbers and arrays as text, so comparisons are plain strings.
     */
    String js(String code) {
        return String.valueOf(page.jscript.run("String(" + code + ")"));
    }

    @Test
    public void loadsAtItsBoxAndRunsClientCallbacks() throws Exception {
        ExmobiWebView v = open("url=\"a.html\"");
        WebView wv = v.webView;
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) wv.getLayoutParams();
        assertSame(page.frame, wv.getParent());
        assertEquals(150, lp.height);  // the body's side padding takes no height
        // The WebView's absolute layout params match the element's viewRect exactly.
        assertEquals(v.viewRect.toString(), "[" + lp.x + "," + lp.y + " " + lp.width + "x" + lp.height + "]");
        // The relative url is resolved against the page's directory as a file url.
        String url = "file://" + dir + "/a.html";
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        assertTrue(wv.getSettings().getJavaScriptEnabled() && wv.getSettings().getUserAgentString().contains(" ExMobi/"));
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // The client callbacks are called by hand. After onPageFinished, onload has run once and
        // all three scripts have been injected as javascript: urls.
        client.onPageStarted(wv, url, null);
        client.onPageFinished(wv, url);
        assertEquals("1", js("loaded"));
        assertTrue(Urls.loaded.contains("javascript:" + ExmobiWebView.injectBrowserScript));
        assertTrue(Urls.loaded.contains("javascript:" + ExmobiWebView.bridgeScript));
        assertTrue(Urls.loaded.contains("javascript:" + ExmobiWebView.bridgeClientScript));
        assertTrue(ExmobiWebView.injectBrowserScript.contains("nativePage.executeScript") && ExmobiWebView.bridgeScript
            .contains("NativeBridge.callRetStr") && ExmobiWebView.bridgeClientScript.contains("Bridge.request"));
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Hello");
        assertEquals("Hello", js("titles.join()"));
        // A progress of 40 makes the progress bar visible.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
        assertEquals(View.VISIBLE, v.progressBar.getVisibility());
        final boolean[] answered = new boolean[1];
        // A JS alert opens a dialog titled with the tip string, and its positive button confirms
        // the JsResult.
        shadowOf(wv).getWebChromeClient().onJsAlert(wv, url, "hi", new JsResult(r -> answered[0] = true));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(FontFactory.getString("exmobi_res_msg_tip", activity), shadowOf(alert).getTitle());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
    }

    @Test
    public void bridgesReachPageScriptAndStorage() throws Exception {
        ExmobiWebView v = open("url=\"http://127.0.0.1:1/\"");
        // callRetStr waits for the page to answer, so it runs on another thread while the test
        // keeps idling the main looper. ask receives id 7, oper "op" and params "p".
        final SyncCallBridge nb = (SyncCallBridge) shadowOf(v.webView).getJavascriptInterface("NativeBridge");
        final String[] ret = new String[1];
        Thread t = new Thread(() -> ret[0] = nb.callRetStr("ask", 7, "op", "p", "", "", "", "", ""));
        t.start();
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("op:p", ret[0]);
        // adapterCache stores strings and arrays, returns arrays as JSON text and gives "" for a
        // removed key.
        StorageBridge cache = (StorageBridge) shadowOf(v.webView).getJavascriptInterface("adapterCache");
        cache.set("k", "v");
        cache.setArray("a", new String[]{"x", "y"});
        assertEquals("v", cache.get("k"));
        assertEquals("[\"x\",\"y\"]", cache.getArray("a"));
        cache.remove("k");
        assertEquals("", cache.get("k"));
        ((ScriptBridge) shadowOf(v.webView).getJavascriptInterface("nativePage")).executeScript("loaded = 42");
        // executeScript posts to the main thread, so the looper must idle before the new value is
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", js("loaded"));
        ((ScriptBridge) shadowOf(v.webView).getJavascriptInterface("nativePage")).loadUrl("http://127.0.0.1:1/n", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:1/n", shadowOf(v.webView).getLastLoadedUrl());
    }

    @Test
    public void errorCallbackGetsTheUrl() throws Exception {
        ExmobiWebView v = open("url=\"a.html\"");
        // The error code -2 is passed through, and onerror receives the failing url.
        shadowOf(v.webView).getWebViewClient().onReceivedError(v.webView, -2, "failed", "http://127.0.0.1:1/x");
        assertEquals("http://127.0.0.1:1/x", js("errs.join()"));
    }

    @Test
    public void inlineHtmlLoadsWithAFileBase() throws Exception {
        // CDATA keeps the ">" literal. The inline HTML is loaded as data with base "file:" and
        // adds no node to the page body.
        ExmobiWebView v = open("", "><![CDATA[<p>a > b</p>]]></webview>");
        assertEquals("<p>a > b</p>", shadowOf(v.webView).getLastLoadDataWithBaseURL().data);
        assertEquals("file:", shadowOf(v.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(1, page.body.children.size());
    }

    @Test
    public void fileAndLocalUrlsLoadAsFileUrlsAndHttpAsItIs() throws Exception {
        ExmobiWebView v = open("url=\"file:///sdcard/c.html\"");
        // A file url marks the element as local and loads unchanged. An http url clears the mark,
        // and a relative one resolves against the page directory.
        assertTrue(v.isLocalFile);
        assertEquals("file:///sdcard/c.html", shadowOf(v.webView).getLastLoadedUrl());
        v.updateUrl("http://127.0.0.1:1/");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(v.isLocalFile);
        assertEquals("http://127.0.0.1:1/", shadowOf(v.webView).getLastLoadedUrl());
        v.updateUrl("b.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file://" + dir + "/b.html", shadowOf(v.webView).getLastLoadedUrl());
    }

    @Test
    public void nativeCallsReachThePageAndDisposeDestroysTheWebView() throws Exception {
        ExmobiWebView v = open("url=\"a.html\" push=\"true\"");
        WebView wv = v.webView;
        // notifyBridge wraps the JSON in a Bridge.bridgeNotify call, and pushMessage escapes
        // single quotes inside the fhwebviewonpush call.
        v.notifyBridge("{\"type\":\"x\"}");
        assertEquals("javascript: Bridge.bridgeNotify({\"type\":\"x\"});", shadowOf(wv).getLastLoadedUrl());
        v.pushMessage("it's here");
        assertEquals("javascript:fhwebviewonpush('it\\'s here')", shadowOf(wv).getLastLoadedUrl());
        // The menu key sends a 'menumonitor' event into the web page.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("'menumonitor'"));
        // Disposing destroys the WebView after posted work, so idling 100 ms lets it run.
        // Afterwards the WebView is detached and the element's field is null.
        v.dispose();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(wv).wasDestroyCalled());
        assertEquals(null, wv.getParent());
        assertEquals(null, v.webView);
    }

    @Test
    public void newDownloadGoesToComponent3AndAnExistingOneShowsTheTip() throws Exception {
        // Port 0 binds a free port, and the handler sends a 4-byte body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.txt", x -> {
            x.sendResponseHeaders(200, 4);
            x.getResponseBody().write("data".getBytes());
            x.close();
        });
        server.start();
        try {
            ExmobiWebView v = open("url=\"a.html\"");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.txt";
            // The download is written under the download directory with the url's file name.
            File file = new File(AppUtil.getDirPath("download"), "f.txt");
            shadowOf(v.webView).getDownloadListener().onDownloadStart(url, "", "", "text/plain", 4);
            // Polls up to about 2 seconds for the background download to write the file.
            for (int i = 0; i < 400 && !file.exists(); i++) {
                Thread.sleep(5);
            }
            assertEquals("data", new String(Files.readAllBytes(file.toPath())));
            assertEquals(FontFactory.getString("exmobi_res_msg_download_start", activity), ShadowToast.getTextOfLatestToast());
            // A second download of the same url finds the file already present and only shows the
            // exists toast.
            shadowOf(v.webView).getDownloadListener().onDownloadStart(url, "", "", "text/plain", 4);
            assertEquals(FontFactory.getString("exmobi_res_msg_download_exist", activity), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadComponentHandsBytesOrAnErrorToTheListener() throws Exception {
        open("url=\"a.html\"");
        final List<String> got = new ArrayList<String>();
        for (String path : new String[]{dir + "/page.uixml", dir + "/none.txt"}) {
            DownloadTask task = new DownloadTask("default", 9);
            task.params.put("url", "directurl:file://" + path);
            // The listener records the byte count and error code of each result.
            task.listener = (data, status, error, info) -> got.add(data.length + "/" + error);
            // Both tasks are posted to component 3. The existing page file arrives whole with
            // error 0, and the missing file gives 0 bytes and ERROR_IO, in posting order.
            ComponentRegistry.getInstance().post(3, task, activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + new File(dir, "page.uixml").length() + "/0, 0/" + DownloadComponent.ERROR_IO + "]", got.toString());
    }

    @Test
    public void telLinksDialAndMarkedFilesAreServedWithoutTheMark() throws Exception {
        ExmobiWebView v = open("url=\"a.html\"");
        WebViewClient client = shadowOf(v.webView).getWebViewClient();
        // A tel: url is handled by the client and starts a dial intent with the same number.
        assertTrue(client.shouldOverrideUrlLoading(v.webView, "tel:123"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
        File marked = new File(dir, "s.html");
        // A file beginning with EXM is served as text/html with those three characters removed.
        Files.write(marked.toPath(), "EXM<p>hi</p>".getBytes());
        WebResourceResponse r = client.shouldInterceptRequest(v.webView, "file://" + marked);
        assertEquals("text/html", r.getMimeType());
        assertEquals("<p>hi</p>", new String(r.getData().readAllBytes()));
    }
}
