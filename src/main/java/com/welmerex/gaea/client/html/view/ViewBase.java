package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.core.event.DataRequest;
import com.welmerex.gaea.client.core.event.DownloadTask;
import com.welmerex.gaea.client.core.event.ResultType;
import com.welmerex.gaea.client.graphics.FontSpec;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttrMap;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.dom.LinkTarget;
import com.welmerex.gaea.client.platform.Point;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;

/**
 * The base of the report views (ColumnChartView): their settings and data, the parsing of the
 * source, title and data elements, the layout of the chart's areas and value axis, touch state.
 * Engine hooks: initialize is parse, measure(...) asks measure(0) for the width and measure(1)
 * for the height, dispose ends in release.
 */
public abstract class ViewBase extends HtmlNode implements DownloadTask.Listener {
    public Element rootElement;
    public int featureFlags;
    public ResultType viewType;
    /** the data format: RT_CSV, RT_XML, RT_ELMENT; RT_ERROR while there is none */
    public ResultType errorType;
    /** where the data comes from: RT_USELOCALDATA, RT_USEHTTPDATA; RT_USEDATAERROR / RT_ERROR for none */
    public ResultType dataType;
    public String dataPath = "";
    public Element dataNode;
    /** the data column (0 = A) of the group labels */
    public int labelIndex;
    public ArrayList<ColumnMapping> columnMappings = new ArrayList<ColumnMapping>();
    /** group 0: the series names; groups 1..: the categories */
    public ArrayList<ChartGroup> groups = new ArrayList<ChartGroup>();
    public ArrayList<ColorEntry> colorEntries = new ArrayList<ColorEntry>();
    public String layoutName = "";
    public String colorName = "";
    public double maxValue;
    public double minValue;
    /** pixels between two value ticks */
    public double valueScale;

    public boolean showTitle;
    public String titleText = "";
    public FontSpec titleFont;
    public int titleColor;
    public boolean showSubTitle;
    public String subTitleText = "";
    public FontSpec subTitleFont;
    public int subTitleColor;
    public boolean showXTitle;
    public String xTitleText = "";
    public FontSpec xTitleFont;
    public int xTitleColor;
    public int xTitleWidth;

    public ResultType legendPosition;
    public ResultType xStyle;
    public ResultType yStyle = ResultType.RT_YSTYLE_NORMAL;
    public boolean showYAxisLine;
    public boolean showGridLines;
    public String bgImagePath = "";
    public int bgColor;
    /** filled under the chart: the view's style background */
    public boolean bgFillEnabled;
    public int bgFillColor;
    public int axisColor;
    public int groupLabelColor;
    public int labelColor;
    public String tooltipTextColor = "";
    public String tooltipBgColor = "";

    public int markerSize;
    public int legendWidth;
    public int legendGap;
    public int padding;
    public int spacing;
    /** width of the value labels and of the legend and table text */
    public int categoryWidth;
    public int excelColumnWidth;
    public BoxRect excelTotals = new BoxRect();
    public BoxRect legendRect = new BoxRect();
    /** size of the group label row */
    public BoxRect gridRect = new BoxRect();
    public BoxRect chartRect;

    public int measuredSize;
    public int cachedSize;
    public final SizeCache sizeCache = new SizeCache();
    public boolean layoutDone;
    public int defaultLinkFlag;

    public boolean touchActive;
    public boolean scrollMoved;
    public final Point touchDownPoint = new Point();
    public final Point touchLastPoint = new Point();
    public final Point scrollOffset = new Point();
    public final BoxRect scrollArea = new BoxRect();

    /** The width and height the view's style sets, of a base size; def when unset. */
    public class SizeCache {
        public int getWidth(int base, int def) {
            return style.getLength("width", def, base);
        }

        public int getHeight(int base, int def) {
            return style.getLength("height", def, base);
        }
    }

    public ViewBase(Element element) {
        super(element);
        categoryWidth = AppUtil.fontScale(4.0, getZoom());
        legendGap = AppUtil.scaleWidth(8);
    }

    /** 0: the width this view wants, 1: its height. */
    public abstract int measure(int mode, Context context);

    @Override
    public void initialize(HtmlNode parent, Context context) {
        parse(parent, context);
    }

    public void parse(HtmlNode parent, Context context) {
        rootElement = element;
    }

    @Override
    public void measure(int parentWidth, int parentHeight, int widthSpec, int heightSpec, Context context) {
        contentWidth = measure(0, context);
        contentHeight = measure(1, context);
    }

    @Override
    public void release() {
        groups.clear();
        dataNode = null;
        super.release();
    }

    /**
     * {@code <source href="data.csv" type="csv|xml" label="A" columns="B;C" links="D;E"/>}: a local
     * file or an http(s) url; the type, else the file's extension, tells CSV from XML.
     */
    public void parseSource(Element node) {
        AttrMap a = node.getAttributes();
        String url = a.getString(216, a.getString(288, "")).trim();
        String type = a.getString(204, "");
        errorType = type.equalsIgnoreCase("xml") || type.length() == 0 && url.toLowerCase().endsWith(".xml")
            ? ResultType.RT_XML : ResultType.RT_CSV;
        if (url.length() == 0) {
            dataType = ResultType.RT_ERROR;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            dataType = ResultType.RT_USEHTTPDATA;
            dataPath = url;
        } else {
            dataType = ResultType.RT_USELOCALDATA;
            dataPath = resolveUrl(url, "");
        }
        parseColumns(a);
    }

    /** {@code <data label="A" columns="B;C" links="D;E">} rows of cells; the first row names the series. */
    public void parseDataElement(Element node) {
        dataNode = node;
        errorType = ResultType.RT_ELMENT;
        dataType = ResultType.RT_USELOCALDATA;
        parseColumns(node.getAttributes());
    }

    /** The label column and the series' value and link columns, as letters A, B, ... */
    private void parseColumns(AttrMap a) {
        String label = a.named.containsKey("label") ? a.named.get("label").trim().toUpperCase() : "A";
        labelIndex = label.length() == 1 ? label.charAt(0) - 'A' : 0;
        String columns = a.named.get("columns");
        ArrayList<String> values = AppUtil.split(columns == null ? "B" : columns.replace(',', ';'), ';');
        String links = a.named.get("links");
        ArrayList<String> linkList = AppUtil.split(links == null ? "" : links.replace(',', ';'), ';');
        columnMappings.clear();
        for (int i = 0; i < values.size(); i++) {
            String v = values.get(i).trim().toUpperCase();
            if (v.length() == 1) {
                String link = i < linkList.size() ? linkList.get(i).trim().toUpperCase() : "";
                columnMappings.add(new ColumnMapping(v, link));
            }
        }
    }

    /** {@code <title subtitle=".." xtitle="..">text</title>}: the chart's title, sub-title and x-title. */
    public void parseTitle(Element node) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < node.childCount(); i++) {
            text.append(node.getChild(i).getAttributes().getString(201, ""));
        }
        titleText = text.toString().trim();
        AttrMap a = node.getAttributes();
        if (a.named.containsKey("subtitle")) {
            subTitleText = a.named.get("subtitle");
        }
        if (a.named.containsKey("xtitle")) {
            xTitleText = a.named.get("xtitle");
        }
    }

    /**
     * Places the chart's areas in bounds: title and sub-title on top, the legend on top, bottom or
     * right, the x-title at the left, the value labels left of the bars, the group label row (the
     * table's header) and the excel table below them; chooses the value axis: ticks valueScale
     * pixels apart, and a step (1, 2 or 5 times a power of ten; any whole number for the
     * "original" y style) that the largest value fits under.
     */
    public void layoutChart(BoxRect bounds, BoxRect titleRect, BoxRect subTitleRect, BoxRect xTitleRect,
            BoxRect barRect, BoxRect yLabelRect, BoxRect legendArea, BoxRect excelRect, BoxRect headerRect,
            LayoutRects axis) {
        Painter p = AppContext.getPainter();
        int left = bounds.x;
        int top = bounds.y;
        int right = bounds.right();
        int bottom = bounds.bottom();
        if (showTitle) {
            titleRect.set(left, top, bounds.width, p.measureHeight(titleFont, titleText, bounds.width, -1, null));
            top += titleRect.height + spacing;
        }
        if (showSubTitle) {
            subTitleRect.set(left, top, bounds.width, p.measureHeight(subTitleFont, subTitleText, bounds.width, -1, null));
            top += subTitleRect.height + spacing;
        }
        if (legendPosition == ResultType.RT_PROPAREA_TOP) {
            legendArea.set(left, top, bounds.width, legendRect.height);
            top += legendRect.height + spacing;
        } else if (legendPosition == ResultType.RT_PROPAREA_BOTTOM) {
            bottom -= legendRect.height;
            legendArea.set(left, bottom, bounds.width, legendRect.height);
            bottom -= spacing;
        } else if (legendPosition == ResultType.RT_PROPAREA_RIGHT) {
            right -= legendRect.width;
            legendArea.set(right, top, legendRect.width, bottom - top);
            right -= spacing;
        }
        if (showXTitle) {
            xTitleRect.width = Math.min(p.measureWidth(xTitleFont, xTitleText), bounds.width / 5);
            xTitleRect.x = left;
            left += xTitleRect.width + spacing;
        }
        if (xStyle == ResultType.RT_XSTYLE_EXCEL) {
            bottom -= excelTotals.height;
            excelRect.set(left, bottom, right - left, excelTotals.height);
        }
        bottom -= gridRect.height;
        headerRect.set(left, bottom, right - left, gridRect.height);
        int labelWidth = xStyle == ResultType.RT_XSTYLE_EXCEL ? excelColumnWidth : categoryWidth;
        yLabelRect.set(left, top, labelWidth, bottom - top);
        barRect.set(left + labelWidth, top, right - left - labelWidth, bottom - top);
        xTitleRect.y = barRect.y;
        xTitleRect.height = barRect.height;

        axis.tickCount = Math.max(1, (int) (barRect.height / valueScale));
        double raw = Math.max(maxValue, 0) / axis.tickCount;
        if (yStyle == ResultType.RT_YSTYLE_ORIGINAL || raw <= 1) {
            axis.valueStep = Math.max(1, (int) Math.ceil(raw));
        } else {
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double f = raw / magnitude;
            axis.valueStep = (int) ((f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * magnitude);
        }
    }

    /**
     * The fill under the chart: the background colour of the view's style; without one, a chart
     * with no background colour or image of its own shows the page through.
     */
    public void prepareBackground() {
        bgFillColor = style.getColor(0, true);
        bgFillEnabled = bgFillColor != 0 || bgImagePath.length() == 0;
    }

    /** Asks the page to lay out and paint again; the chart is drawn anew. */
    public void requestLayout(DataRequest request) {
        layoutDone = false;
        postRequest(request);
    }

    public void setTouched(boolean touched) {
        touchDown = touched;
    }

    /** The pressed view becomes its page's focus view. */
    public void updateHighlight() {
        HtmlPage page = getPage();
        if (page != null) {
            page.focusView = this;
        }
    }

    /** Shows the highlight and scroll position: the view is painted again. */
    public void drawHighlight() {
        repaint();
    }

    public boolean isScrolling() {
        return scrollMoved;
    }

    /** True when a touch at (x, y) is not for this view: another page covers it or it is outside. */
    public boolean hitTestPage(int x, int y) {
        HtmlPage page = getPage();
        return page == null || page.isCovered() || !viewRect.contains(x, y);
    }

    /** A link to url in target 0 _self, 1 _blank, 2 _parent or 3 _top. */
    public LinkTarget createLinkTarget(String url, String params, String mode, int target) {
        if (url == null || url.length() == 0) {
            return null;
        }
        LinkTarget t = new LinkTarget(url, target, getAppId());
        t.params = params;
        t.mode = mode;
        return t;
    }

    /** url relative to base, or to the page when base is empty; urls with a scheme or absolute stay. */
    public String resolveUrl(String url, String base) {
        if (base == null || base.length() == 0) {
            return resolveUrl(url);
        }
        if (url.startsWith("/") || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return url;
        }
        return base.substring(0, base.lastIndexOf('/') + 1) + url;
    }
}
