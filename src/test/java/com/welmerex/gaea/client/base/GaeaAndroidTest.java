/*
 * Robolectric tests, drawing with native graphics, that start the GaeaAndroid activity and check
 * its work end to end. One test starts it bare; the others go through start, which hands it a page
 * from a temporary file. They check resource lookup by name, how tags become view classes, stacked
 * layout, calls into page script, the pixels drawn for centred text and a tap on a script link.
 * The link's script edits one view and sends a message to a web view nested in a scroll.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import com.welmerex.gaea.client.core.page.PageFrame;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.EfontView;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaeaAndroidTest {
    /**
     * The markup is written as UTF-8 to a temporary .uixml file, and its absolute path becomes the
     * intent's data; setup() takes the activity through create, start and resume, so the page is
     * already loaded and laid out when it is returned.
     */
    public static GaeaAndroid start(String page) throws Exception {
        File f = File.createTempFile("page", ".uixml");
        Files.write(f.toPath(), page.getBytes("UTF-8"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GaeaAndroid.class).setData(Uri.parse(f.getAbsolutePath()));
        return Robolectric.buildActivity(GaeaAndroid.class, i).setup().get();
    }

    @Test
    public void startsFromManifestAndFindsResourcesByName() {
        // With no intent data the activity opens its start page, whose title is then expected to
        // be "Gaea".
        GaeaAndroid a = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
        // The lookup goes by the name string, and the assertion treats 0 as not found.
        assertNotEquals(0, AppUtil.getResourceId(a, "R.layout.exmobi_progressbar_webview"));
        assertEquals("Gaea", a.getCurrentFrame().getPage().title);
    }

    @Test
    public void opensLaysOutAndScriptsAPage() throws Exception {
        GaeaAndroid a = start("<html><head><script>var n = 1; function add(k) { n += k; return n; }</script></head>"
            + "<body><efont>Hello <font href=\"x.uixml\">link</font></efont><webview url=\"http://127.0.0.1:1/\" style=\"height:120px\"/></body></html>");
        HtmlPage page = a.getCurrentFrame().getPage();
        HtmlNode efont = page.body.children.get(0);
        HtmlNode web = page.body.children.get(1);
        assertTrue(efont instanceof EfontView);
        assertTrue(web instanceof ExmobiWebView);
        assertTrue(efont.viewRect.width > 0 && efont.viewRect.height > 0);
        // The height comes straight from the style height:120px, and the next assertion checks
        // that the web view starts exactly at the efont's bottom, with no gap.
        assertEquals(120, web.viewRect.height);
        assertEquals(efont.viewRect.bottom(), web.viewRect.y);
        // n starts at 1, so add(2) returns 3; script numbers come back as a Number and are
        // compared as doubles.
        assertEquals(3.0, ((Number) page.jscript.callJSFunction("add", new Object[]{2})).doubleValue(), 0);
    }

    @Test
    public void drawsBlockTextAndAScriptLinkReachesViewsByIdInsideAScroll() throws Exception {
        GaeaAndroid a = start("<html><head><script>function go() { document.getElementById('t').setText('done');"
            + " document.getElementById('w').notifyBridge('{}'); }</script></head><body style=\"color:#ff0000\">"
            + "<div style=\"align:center\">Plain text</div><efont id=\"t\"><font href=\"script:go()\">go</font></efont>"
            + "<scroll><webview id=\"w\" url=\"http://127.0.0.1:1/\" style=\"height:50px\"/></scroll></body></html>");
        PageFrame frame = a.getCurrentFrame();
        HtmlNode div = frame.getPage().body.children.get(0), efont = frame.getPage().body.children.get(1);
        Bitmap shot = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(shot));  // the web view in a scroll paints too
        int[] red = new int[3];
        // The div's width is cut into three equal bands by x * 3 / width: for a width of 480, x 0
        // to 159 counts in band 0, 160 to 319 in band 1 and 320 to 479 in band 2; a pixel counts
        // when it is exactly the body's red.
        for (int x = 0; x < div.viewRect.width; x++)
            for (int y = div.viewRect.y; y < div.viewRect.bottom(); y++)
                red[x * 3 / div.viewRect.width] += shot.getPixel(x, y) == Color.RED ? 1 : 0;
        // Red only in the middle band shows that align:center centred the text.
        assertTrue(div.viewRect.height > 0 && red[1] > 0 && red[0] == 0 && red[2] == 0);  // centred text
        // A down then an up, 3 pixels inside the efont's corner, lands on the link, whose href
        // runs go().
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, efont.viewRect.x + 3, efont.viewRect.y + 3, 0));
        assertEquals("done", ((EfontView) efont).getText());
        // The web view is the first child of the scroll, the body's third child.
        ExmobiWebView web = (ExmobiWebView) frame.getPage().body.children.get(2).children.get(0);
        assertEquals("javascript: Bridge.bridgeNotify({});", shadowOf(web.webView).getLastLoadedUrl());
    }
}
