/*
 * Robolectric tests for the column chart view. Each test writes a temporary page file, launches
 * the activity on it and idles the main looper, then takes the first body child as the chart.
 * Drawing the frame into a bitmap gives pixels to check, and the tests draw before they use bar
 * rectangles. Touches go to the frame, and the looper is idled after each one so that preview,
 * tooltip and link handlers finish before the assertions. The field `a` always holds the activity
 * from the latest start, and later steps read its current frame, which changes when a preview or
 * tooltip page opens.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.core.event.ResultType;
import com.welmerex.gaea.client.core.page.PageFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColumnChartViewTest {
    /**
     * Set by start and replaced on each call; the tests read the current frame through it.
     */
    GaeaAndroid a;

    /**
     * Writes the text as UTF-8 to a new temp file whose name ends with ext and returns the
     * absolute path, which the tests use both as intent data and as link targets.
     */
    static String file(String ext, String text) throws Exception {
        File f = File.createTempFile("chart", ext);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getAbsolutePath();
    }

    /**
     * The page script defines mark(k), which stores k in the page variable marked, so a script
     * link can be observed later. The method returns the first body child, so body must begin with
     * a report element.
     */
    ColumnChartView start(String body) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GaeaAndroid.class)
            .setData(Uri.parse(file(".uixml", "<html><script>var marked; function mark(k) { marked = k; }</script>"
                + "<body style=\"margin:0\">" + body + "</body></html>")));
        a = Robolectric.buildActivity(GaeaAndroid.class, i).setup().get();
        // Runs the work queued during setup before the body's children are read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ColumnChartView) a.getCurrentFrame().getPage().body.children.get(0);
    }

    /**
     * Draws at the frame's current size and returns a fresh bitmap each time.
     */
    static Bitmap draw(PageFrame frame) {
        Bitmap b = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(b));
        return b;
    }

    /** The pixels of the orange press outline on row y. */
    static int outlined(PageFrame frame, int y) {
        int pressed = 0;
        Bitmap shot = draw(frame);
        for (int i = 0; i < shot.getWidth(); i++) {
            int px = shot.getPixel(i, y);
            // Counts a pixel only when its blue byte is below 0xC0 and its red byte is full, e.g.
            // 0xFFFF8000 counts while white 0xFFFFFFFF does not.
            pressed += (px & 0xFF) < 0xC0 && (px & 0xFF0000) == 0xFF0000 ? 1 : 0;
        }
        return pressed;
    }

    /**
     * The event has zero down and event times and no meta state, and idling after it lets handlers
     * posted by the view run.
     */
    static void touch(PageFrame f, int action, int x, int y) {
        f.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down then up at the same point, each followed by an idle, so the view sees a press without a
     * drag.
     */
    static void tap(PageFrame f, int x, int y) {
        touch(f, MotionEvent.ACTION_DOWN, x, y);
        touch(f, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Column A labels the groups, B and C are the two series and D and E hold their links. The
     * header row names the series. Q1 South is the non-number "x", Q1 North links to a script that
     * calls mark, Q2 North has escaped text with no scheme, and Q2 South takes the caller's link.
     */
    static String chart(String link) {
        return "<report type=\"columnchart\" style=\"height:300\"><title subtitle=\"2026\" xtitle=\"k$\">Sales</title>"
            + "<biconfig layout=\"A\" color=\"A\"/><data label=\"A\" columns=\"B;C\" links=\"D;E\">"
            + "<tr><td>Quarter</td><td>North</td><td>South</td><td>-</td><td>-</td></tr>"
            + "<tr><td>Q1</td><td>10</td><td>x</td><td>javascript:mark('Q1')</td><td>-</td></tr>"
            + "<tr><td>Q2</td><td>40</td><td>30</td><td>a &lt;note&gt;</td><td>" + link + "</td></tr></data></report>";
    }

    @Test
    public void drawsChartFromPageAndTapOpensPreview() throws Exception {
        ColumnChartView chart = start(chart("-"));
        PageFrame frame = a.getCurrentFrame();
        HtmlNode node = chart;
        assertEquals(300, node.viewRect.height);
        Bitmap screen = draw(frame);
        BoxRect q1 = chart.groups.get(1).items.get(0).barRect, q2 = chart.groups.get(2).items.get(0).barRect;
        assertTrue(q1.height > 0 && q1.width > 0);
        // North holds 10 and 40, so the Q2 bar is four times as high as Q1, within 1 pixel of
        // rounding, and both bars stand on the same baseline.
        assertEquals(4 * q1.height, q2.height, 1);
        assertEquals(q1.bottom(), q2.bottom());
        // barRect is relative to the view, so viewRect's origin is added to sample the pixel at
        // the centre of the Q2 North bar.
        assertEquals(0xFF4F81BD, screen.getPixel(node.viewRect.x + q2.x + q2.width / 2, node.viewRect.y + q2.y + q2.height / 2));
        // The non-numeric cell "x" is read as 0.
        assertEquals(0.0, chart.groups.get(1).items.get(1).value, 0);

        // A tap inside the chart opens a preview page whose chart is a new view sharing the same
        // groups list.
        tap(frame, node.viewRect.x + 20, node.viewRect.y + 20);
        ColumnChartView preview = (ColumnChartView) a.getCurrentFrame().getPage().body.children.get(0);
        assertNotSame(chart, preview);
        assertSame(chart.groups, preview.groups);
    }

    @Test
    public void previewScrollsWithinLimitsShowsTooltipAndOpensLink() throws Exception {
        String target = file(".uixml", "<html><body>detail</body></html>");
        ColumnChartView chart = start(chart("file://" + target + ";_top"));
        draw(a.getCurrentFrame());
        tap(a.getCurrentFrame(), 20, 20);
        PageFrame frame = a.getCurrentFrame();
        ColumnChartView p = (ColumnChartView) frame.getPage().body.children.get(0);
        draw(frame);
        // Dragging 5000 pixels toward the bottom right would scroll before the start, so both
        // offsets clamp at 0.
        touch(frame, MotionEvent.ACTION_DOWN, 100, 100);
        touch(frame, MotionEvent.ACTION_MOVE, 100 + 5000, 100 + 5000);
        assertEquals(0, p.scrollOffset.x);
        assertEquals(0, p.scrollOffset.y);
        // Dragging more than 5000 pixels upward clamps the offset at chartRect.height minus
        // scrollArea.height. The frame stays the same afterwards, so the drag was not taken as a
        // tap.
        touch(frame, MotionEvent.ACTION_MOVE, 100, -5000);
        touch(frame, MotionEvent.ACTION_UP, 100, -5000);
        assertEquals(frame.getHeight(), p.scrollArea.height); // the part the page shows: the drag reaches the bottom
        assertEquals(p.chartRect.height - p.scrollArea.height, p.scrollOffset.y);
        assertTrue(p.scrollOffset.y > 0);
        assertSame(frame, a.getCurrentFrame());

        BoxRect note = p.groups.get(2).items.get(0).barRect;
        // Chart coordinates become frame coordinates by subtracting the scroll offset, and the
        // +2/+3 nudge lands just inside the bar's top-left corner.
        int x = note.x + 2 - p.scrollOffset.x, y = note.y + 3 - p.scrollOffset.y;
        touch(frame, MotionEvent.ACTION_DOWN, x, y);
        // Pressing a bar focuses the chart view and draws the outline on the pressed row.
        assertSame(p, frame.getPage().focusView);
        assertTrue(outlined(frame, y) > 0);
        touch(frame, MotionEvent.ACTION_UP, x, y);
        // Releasing on a bar whose link has no scheme opens a tooltip page that shows the escaped
        // text.
        PageFrame tip = a.getCurrentFrame();
        assertNotSame(frame, tip);
        assertTrue(tip.getPage().root.getOuterHtml().contains("a &lt;note&gt;"));
        assertEquals(frame.getLeft() + x, tip.getLeft());  // the dialog opens at the finger
        assertEquals(frame.getTop() + y, tip.getTop());
        Bitmap text = draw(tip);
        int black = 0;
        // Any pure black pixel shows that the tooltip text was drawn.
        for (int i = 0; i < text.getWidth(); i++) for (int j = 0; j < text.getHeight(); j++) black += text.getPixel(i, j) == Color.BLACK ? 1 : 0;
        assertTrue(black > 0);
        // Closing the tooltip leaves the preview frame current again for the next presses.
        a.closePage(tip.getPage());

        BoxRect q1 = p.groups.get(1).items.get(0).barRect;  // a second press moves the outline, its script link runs in the chart's page
        int y1 = q1.y + 3 - p.scrollOffset.y;
        touch(frame, MotionEvent.ACTION_DOWN, q1.x + 2 - p.scrollOffset.x, y1);
        assertTrue(outlined(frame, y1) > 0);
        assertEquals(0, outlined(frame, y));
        touch(frame, MotionEvent.ACTION_UP, q1.x + 2 - p.scrollOffset.x, y1);
        // The script link ran in the original chart's page, not the preview's, so marked was set
        // there.
        assertEquals("Q1", chart.getPage().jscript.run("marked"));

        BoxRect link = p.groups.get(2).items.get(1).barRect;
        // The file link with the _top target replaces the current page with the target file.
        tap(frame, link.x + 2 - p.scrollOffset.x, link.y + 3 - p.scrollOffset.y);
        assertEquals(target, a.getCurrentFrame().getPage().pagePath);
    }

    @Test
    public void parsesCsvAndXmlFilesWithLinksTargetsAndBadNumbers() throws Exception {
        String csv = file(".csv", "Quarter,North,South,Link\r\nQ1,10,abc,http://h/a;_top\nQ2,7.5,3,tip text\n");
        String xml = file(".xml", "<excel><row><cell>Q</cell><cell>N</cell></row>"
            + "<row><cell>Q1</cell><cell>5</cell><cell>res:p.uixml;_self</cell></row></excel>");
        // The first report takes links D;D, so both series read their links from column D. The
        // second report reads an excel-style XML file.
        ColumnChartView c = start("<report><source href=\"" + csv + "\" columns=\"B;C\" links=\"D;D\"/></report>"
            + "<report><source href=\"" + xml + "\" columns=\"B\" links=\"C\"/></report>");
        // The header row plus two data rows give three groups, and group 0 carries the series
        // names.
        assertEquals(3, c.groups.size());
        assertEquals("South", c.groups.get(0).items.get(1).text);
        ChartItem n1 = c.groups.get(1).items.get(0);
        assertTrue(n1.isLink);
        assertEquals("http://h/a", n1.url);
        // The _top target is stored as 3 and _self, further down, as 0.
        assertEquals(3, n1.target);
        assertEquals(0.0, c.groups.get(1).items.get(1).value, 0);
        assertEquals("tip text", c.groups.get(2).items.get(0).tooltip);
        assertEquals("Q2", c.groups.get(2).label);
        // The largest value among 10, 0, 7.5 and 3.
        assertEquals(10.0, c.maxValue, 0);
        ColumnChartView x = (ColumnChartView) a.getCurrentFrame().getPage().body.children.get(1);
        ChartItem q1 = x.groups.get(1).items.get(0);
        assertEquals(5.0, q1.value, 0);
        assertEquals("res:p.uixml", q1.url);
        assertEquals(0, q1.target);
    }

    @Test
    public void layoutPlacesLegendAndChoosesValueTicks() throws Exception {
        // An empty report gives a view whose fields are then set directly, so layoutChart can be
        // tried on its own.
        ColumnChartView c = start("<report/>");
        c.valueScale = 10;
        c.legendRect.set(0, 0, 50, 20);
        BoxRect b = new BoxRect(0, 0, 300, 100), legend = new BoxRect(), bars = new BoxRect();
        LayoutRects axis = new LayoutRects();
        // Each pair is maxValue and the expected step, and a step of 4 selects the original y
        // style. With ten ticks, 35 in normal style steps by 5 (reaching 50), 1234 by 200
        // (reaching 2000), 0 by 1, and 35 in original style by 4 (reaching 40).
        int[][] cases = {{35, 5}, {1234, 200}, {0, 1}, {35, 4}};
        for (int[] k : cases) {
            c.maxValue = k[0];
            c.yStyle = k[1] == 4 ? ResultType.RT_YSTYLE_ORIGINAL : ResultType.RT_YSTYLE_NORMAL;
            c.layoutChart(b, new BoxRect(), new BoxRect(), new BoxRect(), bars, new BoxRect(), legend, new BoxRect(), new BoxRect(), axis);
            assertEquals(10, axis.tickCount);
            assertEquals(k[1], axis.valueStep);
        }
        // The loop left maxValue at 35 in original style. The 50x20 legend in a 300x100 box sits
        // at x 250 (300-50) on the right, at y 80 (100-20) at the bottom and at 0 otherwise, and
        // the bars never overlap it.
        for (ResultType pos : new ResultType[]{ResultType.RT_PROPAREA_TOP, ResultType.RT_PROPAREA_BOTTOM, ResultType.RT_PROPAREA_RIGHT}) {
            c.legendPosition = pos;
            c.layoutChart(b, new BoxRect(), new BoxRect(), new BoxRect(), bars, new BoxRect(), legend, new BoxRect(), new BoxRect(), axis);
            assertTrue(axis.tickCount * axis.valueStep >= 35 && axis.tickCount * 10 <= bars.height);
            assertEquals(pos == ResultType.RT_PROPAREA_RIGHT ? 250 : 0, legend.x);
            assertEquals(pos == ResultType.RT_PROPAREA_BOTTOM ? 80 : 0, legend.y);
            assertTrue(pos == ResultType.RT_PROPAREA_RIGHT ? bars.right() <= legend.x
                : pos == ResultType.RT_PROPAREA_TOP ? bars.y >= legend.bottom() : bars.bottom() <= legend.y);
        }
    }

    @Test
    public void colourClassesFallBackAndBadColoursGiveDefaults() throws Exception {
        // The first report names layout and colour classes that don't exist, yet its inline layout
        // and colour attributes still apply. "$value%" gives a value label with suffix "%", and
        // "nocolor" for popcolor leaves the tooltip text black.
        ColumnChartView c = start("<report><biconfig layout=\"nosuch\" color=\"nosuch\"><layout proparea=\"right\" columnlabelformat=\"$value%\"/>"
            + "<color backgroundcolor=\"#00ff00\" columncolors=\"#ff0000;bogus\" popcolor=\"nocolor\"/></biconfig></report>"
            + "<report><biconfig layout=\"A\" color=\"A\"><layout xstyle=\"excel\"/><color columncolors=\"#ff0000;#0000ff\"/></biconfig></report>");
        assertTrue(c.showTitle);
        assertEquals(ResultType.RT_PROPAREA_RIGHT, c.legendPosition);
        assertEquals(ResultType.RT_LABELFORMAT_VALUE, c.labelFormat);
        assertEquals("%", c.labelSuffix);
        assertEquals(0xFF00FF00, c.bgColor);
        assertEquals("black", c.tooltipTextColor);
        assertEquals(5, c.colorEntries.size());
        assertEquals("#efddd9", c.colorEntries.get(0).text);
        // The second report uses class A with the excel x style, which hides the legend, and both
        // of its column colours are read.
        ColumnChartView d = (ColumnChartView) a.getCurrentFrame().getPage().body.children.get(1);
        assertEquals(ResultType.RT_PROPAREA_HIDDEN, d.legendPosition);
        assertEquals(2, d.colorEntries.size());
        assertEquals(0xFF0000FF, d.colorEntries.get(1).color);
    }

    @Test
    public void httpDataArrivesThroughDownloadComponentAndRelayouts() throws Exception {
        // Port 0 binds a free port, which the page url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d.csv", ex -> {
            byte[] b = "Q,N\nQ1,12\nQ2,3\n".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            ColumnChartView c = start("<report><source href=\"http://127.0.0.1:" + server.getAddress().getPort() + "/d.csv\"/></report>");
            // Polls up to 100 times at 20 ms, idling so the download result is handled on the main
            // thread, and stops once the header and two rows have arrived.
            for (int i = 0; i < 100 && c.groups.size() < 3; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(ResultType.RT_USELOCALDATA, c.dataType);
            assertEquals(12.0, c.groups.get(1).items.get(0).value, 0);
            draw(a.getCurrentFrame());
            // The draw after the data arrives lays out again, so Q1's 12 stands taller than Q2's
            // 3.
            assertTrue(c.groups.get(1).items.get(0).barRect.height > c.groups.get(2).items.get(0).barRect.height);
        } finally {
            server.stop(0);
        }
    }
}
