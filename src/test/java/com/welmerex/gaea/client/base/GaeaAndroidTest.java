package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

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

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GaeaAndroidTest {
    static GaeaAndroid start(String page) throws Exception {
        File f = File.createTempFile("page", ".uixml");
        Files.write(f.toPath(), page.getBytes("UTF-8"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GaeaAndroid.class).setData(Uri.parse(f.getAbsolutePath()));
        return Robolectric.buildActivity(GaeaAndroid.class, i).setup().get();
    }

    @Test
    public void startsFromManifestAndFindsResourcesByName() {
        GaeaAndroid a = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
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
        assertEquals(120, web.viewRect.height);
        assertEquals(efont.viewRect.bottom(), web.viewRect.y);
        assertEquals(3.0, ((Number) page.jscript.callJSFunction("add", new Object[]{2})).doubleValue(), 0);
    }
}
