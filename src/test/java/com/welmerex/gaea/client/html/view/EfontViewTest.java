/*
 * Robolectric tests for EfontView's rich text. open writes a page with a link class and a
 * click-counting script, plus a second page b.uixml as a link target. It launches the activity,
 * takes the first body child and captures a screenshot. Helpers reach the private line list by
 * reflection, find link runs by href and look for run colours in the screenshot, while touches
 * sent to the frame test pressing, cancelling and opening links.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.page.PageFrame;
import com.welmerex.gaea.client.graphics.FontSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EfontViewTest {
    /**
     * Class l sets blue text, a red click colour and a size of 20px, and hit() counts script-link
     * runs in n.
     */
    static final String HEAD = "<html><head><title>T</title><style>.l { color:#0000FF; click-color:#FF0000; font-size:20px }</style>"
        + "<script>var n = 0; function hit() { n++; }</script></head><body style=\"padding:8px\">";
    GaeaAndroid activity;
    PageFrame frame;
    EfontView view;
    Bitmap shot;

    /**
     * b.uixml sits in the same temp directory, so the relative href in a page resolves to it.
     */
    void open(String efont) throws Exception {
        File dir = Files.createTempDirectory("efont").toFile();
        Files.write(new File(dir, "b.uixml").toPath(), "<html><head><title>B</title></head><body/></html>".getBytes());
        File a = new File(dir, "a.uixml");
        Files.write(a.toPath(), (HEAD + efont + "</body></html>").getBytes("UTF-8"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GaeaAndroid.class).setData(Uri.parse(a.getAbsolutePath()));
        activity = Robolectric.buildActivity(GaeaAndroid.class, i).setup().get();
        frame = activity.getCurrentFrame();
        view = (EfontView) frame.getPage().body.children.get(0);
        draw();
    }

    /**
     * Replaces the screenshot; tests call it again after a press changes colours.
     */
    void draw() {
        shot = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(shot));
    }

    /**
     * lines is private in EfontView, so it is read by reflection.
     */
    @SuppressWarnings("unchecked")
    ArrayList<EfontLine> lines() throws Exception {
        Field f = EfontView.class.getDeclaredField("lines");
        f.setAccessible(true);
        return (ArrayList<EfontLine>) f.get(view);
    }

    EfontRun run(String href) throws Exception {
        // Only runs with tag type 45 and an equal href match, and null means none, which the tests
        // use to check that a link survived a text change.
        for (EfontLine l : lines()) for (EfontRun r : l.runs) if (r.tagType == 45 && r.href.equals(href)) return r;
        return null;
    }

    /**
     * The event has zero times, and no looper idle follows, unlike in the chart tests.
     */
    void touch(int action, int x, int y) {
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** True when some pixel of the run, drawn at (dx, dy) off its bounds, has that colour. */
    boolean drawnIn(EfontRun r, int color, int dx, int dy) {
        // Run bounds are relative to the view, so viewRect's origin is added, and dx/dy allow for
        // the shift that alignment applies.
        for (int x = r.bounds.x; x < r.bounds.right(); x++)
            for (int y = r.bounds.y; y < r.bounds.bottom(); y++)
                if (shot.getPixel(view.viewRect.x + dx + x, view.viewRect.y + dy + y) == color) return true;
        return false;
    }

    @Test
    public void pageWrapsBreaksAndOpensALinkByTouch() throws Exception {
        open("<efont>Some long text that surely wraps at the width of this box<br/>next "
            + "<font class=\"l\" href=\"b.uixml\">link to b</font><img size=\"30\"/>end</efont>");
        ArrayList<EfontLine> lines = lines();
        int sum = 0;
        for (EfontLine l : lines) {
            assertTrue(l.getWidth() <= view.viewRect.width);
            sum += l.getHeight();
        }
        // The third line's first run is "n" from "next", since runs here hold one character each.
        assertEquals(4, lines.size());  // wrap, line break, image gap
        assertEquals("n", lines.get(2).runs.get(0).text);
        assertTrue(lines.get(2).getHeight() > lines.get(0).getHeight());  // the 20px link is higher
        // The view's height is the sum of its line heights plus 30 for the image size.
        assertEquals(sum + 30, view.viewRect.height);

        EfontRun link = run("b.uixml");
        assertTrue(drawnIn(link, 0xFF0000FF, 0, 0));
        int x = view.viewRect.x + link.bounds.x + 2, y = view.viewRect.y + link.bounds.y + 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Pressing one character marks every run under the same font node as pressed, so the whole
        // link redraws in its red click colour.
        for (EfontRun r : link.parent.children) assertTrue(r.pressed);
        draw();
        assertTrue(drawnIn(link, 0xFFFF0000, 0, 0));
        touch(MotionEvent.ACTION_UP, x, y);
        // Releasing opens b.uixml, whose title is B.
        assertEquals("B", activity.getCurrentFrame().getPage().title);
    }

    @Test
    public void scriptLinkRunsOnReleaseAndAMoveCancels() throws Exception {
        open("<efont><font style=\"text-decoration:underline\" href=\"script:hit()\">run it</font></efont>");
        EfontRun link = run("script:hit()");
        int x = view.viewRect.x + link.bounds.x + 2, y = view.viewRect.y + link.bounds.y + 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Releasing 40 pixels away from the press cancels it: the run is unpressed and hit() does
        // not run.
        touch(MotionEvent.ACTION_UP, x + 40, y);
        assertFalse(link.pressed);
        assertEquals(0.0, (Double) frame.getPage().jscript.run("n"), 0);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals(1.0, (Double) frame.getPage().jscript.run("n"), 0);
        assertEquals(1, link.font.underline);
    }

    @Test
    public void alignmentShiftsDrawingAndHitsAlike() throws Exception {
        open("<efont style=\"text-align:right\"><font class=\"l\" href=\"script:hit()\">go</font></efont>");
        EfontRun r = run("script:hit()");
        // With right alignment the line is shifted by the spare width, and both drawing and hit
        // testing use the shifted position, so a touch at the unshifted spot presses nothing.
        int shift = view.viewRect.width - lines().get(0).getWidth();
        assertTrue(shift > 100);
        assertTrue(drawnIn(r, 0xFF0000FF, shift, 0));
        assertFalse(drawnIn(r, 0xFF0000FF, 0, 0));
        int y = view.viewRect.y + r.bounds.y + 2;
        touch(MotionEvent.ACTION_DOWN, view.viewRect.x + r.bounds.x + 2, y);
        assertFalse(r.pressed);
        touch(MotionEvent.ACTION_DOWN, view.viewRect.x + shift + r.bounds.x + 2, y);
        assertTrue(r.pressed);
    }

    @Test
    public void styleAndClassStringsSetTheFont() throws Exception {
        open("<efont><font id=\"k\" class=\"l\" style=\"color:green\">x</font></efont>");
        // The lookup given "K" finds the node with id k.
        FontSpec f = view.findNode("K").font;  // class gives size and click-color, style wins on color
        assertEquals(20, f.size);
        assertEquals(0xFFFF0000, f.clickColor);
        assertEquals(0xFF00FF00, f.color);
        // Unusable entries are skipped: a non-numeric size and a property without a value. The
        // later underline entry with spaces around its colon still applies, and strike stays set.
        view.applyStyleString("font-size:abc;color;text-decoration:strike; text-decoration : underline", f, 0, 0);
        assertEquals(20, f.size);
        assertEquals(0xFF00FF00, f.color);
        assertTrue(f.strike);
        assertEquals(1, f.underline);
        // "none" clears the underline but not the strike. 1.5em yields 24 here, not 1.5 × 20, so
        // the em base is not the size already in f.
        view.applyStyleString("text-decoration:none;font-size:1.5em", f, 0, 0);
        assertEquals(0, f.underline);
        assertTrue(f.strike);
        assertEquals(24, f.size);
        assertFalse(f.inheritSize);
    }

    @Test
    public void setTextRelaysOutAndGetTextReturnsMarkup() throws Exception {
        open("<efont id=\"e\" style=\"color:#f00\">a <font id=\"k\" href=\"script:hit()\">b</font></efont>");
        // getText returns the inner markup without the efont element's own tag.
        assertEquals("a <font id=\"k\" href=\"script:hit()\">b</font>", view.getText());
        int h = view.viewRect.height;
        // Four one-line rows (x, y, an empty line, z) give four times the original single-line
        // height, and the old node k is gone.
        view.setText("x<br/>y<br/><br/>z");
        assertEquals("x<br/>y<br/><br/>z", view.getText());
        assertEquals(4, lines().size());
        assertEquals(4 * h, view.viewRect.height);
        assertEquals(null, view.findNode("k"));

        view.setText("<font id=\"k\" href=\"script:hit()\">old</font>");
        // Replacing the text of node k keeps its href, so the link run is still found afterwards.
        view.setNodeText(view.findNode("k"), "new");
        assertEquals("new", lines().get(0).runs.get(1).text + lines().get(0).runs.get(2).text + lines().get(0).runs.get(3).text);
        assertTrue(run("script:hit()") != null);

        // An empty efont returns "", and text set later inherits the view's 32px size and red
        // colour.
        open("<efont id=\"s\" style=\"color:#f00;font-size:32px\"/>");
        assertEquals("", view.getText());
        view.setText("h<font href=\"x\">i</font>");
        assertEquals(1, lines().size());
        assertEquals(3, lines().get(0).runs.size());
        assertEquals(lines().get(0).runs.get(0).size.height, run("x").size.height);  // the font inherits 32px
        draw();
        assertTrue(drawnIn(lines().get(0).runs.get(0), 0xFFFF0000, 0, 0));  // the view's own colour
    }
}
