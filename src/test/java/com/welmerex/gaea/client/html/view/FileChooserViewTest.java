/*
 * Drives the file-chooser widgets of HTML pages under Robolectric by tapping rendered nodes and
 * checking where each tap leads. Each test calls open, which writes a page to a temp file,
 * launches GaeaAndroid on it, and seeds app "t"'s root with a small docs tree. tap finds a node by
 * the text it shows, sends a down and an up inside its rectangle, and idles the main looper.
 * Because of that idle, page switches and script callbacks have finished before the next assertion
 * reads page().
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.page.PageFrame;
import com.welmerex.gaea.client.engine.EngineManager;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileChooserViewTest {
    /**
     * Set by open and read by every helper afterwards, so open must run first in each test.
     */
    GaeaAndroid app;
    /**
     * Absolute root of app "t"; assertions build expected paths by joining onto it with "/".
     */
    String root;

    /** Opens a page of body in app "t", whose root holds docs/a.txt and docs/sub/b.txt. */
    HtmlPage open(String head, String body) throws Exception {
        File page = File.createTempFile("page", ".uixml");
        Files.writeString(page.toPath(), "<html><head>" + head + "</head><body>" + body + "</body></html>");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GaeaAndroid.class).setData(Uri.parse(page.getPath()));
        app = Robolectric.buildActivity(GaeaAndroid.class, i).setup().get();
        // The app id is set after setup, and the root lookup on the next line relies on the id
        // "t".
        app.getCurrentFrame().getPage().appId = "t";
        root = EngineManager.getInstance(null).getApp("t").getAppRootPath();
        new File(root, "docs/sub").mkdirs();
        Files.writeString(new File(root, "docs/a.txt").toPath(), "a");
        Files.writeString(new File(root, "docs/sub/b.txt").toPath(), "b");
        Files.writeString(new File(root, "p.uixml").toPath(), "<html><head><title>P</title></head></html>");
        // Runs queued main-thread work, such as layout, before the caller reads the page or taps.
        shadowOf(Looper.getMainLooper()).idle();
        return page();
    }

    HtmlPage page() {
        return app.getCurrentFrame().getPage();
    }

    /**
     * Depth-first, pre-order search that compares only ImageTextView nodes and returns the first
     * match or null, so a duplicate text resolves to the earlier node in document order.
     */
    static HtmlNode find(HtmlNode n, String text) {
        if (n instanceof ImageTextView && text.equals(((ImageTextView) n).text)) {
            return n;
        }
        for (HtmlNode c : n.children) {
            HtmlNode f = find(c, text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    void tap(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        PageFrame f = app.getCurrentFrame();
        HtmlNode v = find(f.getPage().body, text);
        // Offsetting by 2 puts the touch just inside the node's top-left corner rather than on its
        // edge. An unknown text gives a null node and fails here.
        int x = v.viewRect.x + 2, y = v.viewRect.y + 2;
        f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksAFileIntoTheFileInput() throws Exception {
        // Trace: tapping "pick" makes this input the page's fileInput. Tapping folder "sub" sets
        // filePath to that folder plus the filename attribute, root/docs/sub/new.txt. Tapping
        // b.txt replaces the path and returns to the first page.
        HtmlPage first = open("", "<fileinput text='pick' dirpath='docs' filename='new.txt'/>");
        FileInputView input = (FileInputView) find(first.body, "pick");
        tap("pick");
        assertEquals(input, page().fileInput);
        tap("sub");
        assertEquals(root + "/docs/sub/new.txt", input.filePath);
        tap("b.txt");
        assertEquals(root + "/docs/sub/b.txt", input.filePath);
        assertEquals(first, page());
    }

    @Test
    public void scriptValueGetsThePathAndItsCallbackRuns() throws Exception {
        HtmlPage first = open("<script>var v = new Packages.com.welmerex.gaea.client.html.js.JSFileChoiceValue();"
            + "v.onCallBack_ = 'picked'; function choose() { v.open('b.uixml'); }</script>", "");
        // The browser page is written beside the first page's own file, which is where the
        // relative name passed to v.open is looked for.
        Files.writeString(new File(new File(first.pagePath).getParent(), "b.uixml").toPath(), "<html><head><script>"
            + "var got; function picked(p) { got = p; }</script></head><body><filelist id='19999' dirpath='docs'/></body></html>");
        first.jscript.callJSFunction("choose");
        HtmlPage browser = page();
        tap("a.txt");
        // The chosen path lands both in v.value_ on the calling page and, through the callback
        // named in onCallBack_, in "got" on the browser page.
        assertEquals(root + "/docs/a.txt", String.valueOf(first.jscript.run("'' + v.value_")));
        assertEquals(root + "/docs/a.txt", String.valueOf(browser.jscript.run("got")));
        assertEquals(first, page());
    }

    @Test
    public void saveFileOpensTheJoinedPath() throws Exception {
        // In savefile mode the filepath is joined onto the app root and opened as a page. Its
        // title "P" comes from the p.uixml that open wrote.
        open("", "<fileitem filemode='savefile' filepath='p.uixml' text='save'/>");
        tap("save");
        assertEquals(root + "/p.uixml", page().pagePath);
        assertEquals("P", page().title);
    }

    @Test
    public void previewFileListsFoldersGoesUpAndClosesAtTheTop() throws Exception {
        // Trace: docs lists a.txt, then sub shows only b.txt. The first ".." returns to docs, and
        // the second, at the starting folder, closes back to the first page.
        HtmlPage first = open("", "<fileitem filemode='previewfile' dirpath='docs' text='docs'/>");
        tap("docs");
        assertTrue(find(page().body, "a.txt") != null);
        tap("sub");
        assertTrue(find(page().body, "b.txt") != null && find(page().body, "a.txt") == null);
        tap("..");
        assertTrue(find(page().body, "a.txt") != null);
        tap("..");
        assertEquals(first, page());
    }

    @Test
    public void pathsJoinAndResolveUnderTheAppRoot() throws Exception {
        // Called only so that app "t" and its root exist for resolveFilePath.
        open("", "");
        // Backslashes become slashes and the duplicate separator at the join collapses: "a/" +
        // "\b\c" gives "a/b/c".
        assertEquals("a/b/c", FilePathHelper.joinPath("a/", "\\b\\c"));
        assertEquals("/x", FilePathHelper.joinPath("/", "x"));
        // With the last flag false the file name is left off; with true it is appended. A path
        // wrapped in backslashes resolves like a plain one, and an absolute path is returned
        // unchanged.
        assertEquals(root + "/docs", FilePathHelper.resolveFilePath("docs", "t", "n.txt", false));
        assertEquals(root + "/docs/n.txt", FilePathHelper.resolveFilePath("\\docs\\", "t", "n.txt", true));
        assertEquals("/tmp/a", FilePathHelper.resolveFilePath("/tmp/a", "t", "", true));
    }
}
