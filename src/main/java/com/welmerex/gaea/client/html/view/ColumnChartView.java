/*
 * Renders a column chart: it reads layout and color classes from a config XML file, lets a
 * biconfig element override them, and loads rows from a local file, an HTTP download or child
 * elements into `groups`. Group 0 holds the series names used for the legend and excel header, and
 * each later group is one category of bars. On first paint, initBitmap sizes, lays out and draws
 * everything into an off-screen bitmap, and paint then copies that bitmap to the screen. A tap in
 * normal mode posts a preview page whose chart copies this view's state in copyFromParent. That
 * preview chart scrolls the bitmap, outlines pressed and selected bars by restoring boxes from an
 * outline-free copy, and opens a link or a tooltip for the tapped bar.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.ErrorReporter;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.event.DataRequest;
import com.welmerex.gaea.client.core.event.DialogRequest;
import com.welmerex.gaea.client.core.event.DownloadTask;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.event.ResultType;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttrMap;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.dom.LinkTarget;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.platform.ColorConst;
import com.welmerex.gaea.client.common.FontFactory;
import com.welmerex.gaea.client.graphics.FontSpec;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.platform.Point;
import com.welmerex.gaea.client.graphics.TextSize;
import com.welmerex.gaea.client.platform.xml.XmlNode;
import com.welmerex.gaea.client.platform.xml.XmlParser;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.util.LocalDataLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Many fields are public so that a preview instance can read them directly; the invariant used
 * throughout is that groups.get(0) is the header row and data groups start at index 1.
 */
public class ColumnChartView extends ViewBase {

	// Previously highlighted selection and press positions in preview mode.
	private int prevSelectedItemIndex;
	/**
	 * Group and item index of the last pressed outline; paintSelection restores that box from
	 * plainChart before drawing the new pressed outline, so these must always name the bar that
	 * carries the outline on chartBitmap.
	 */
	private int prevPressedGroupIndex;
	private int prevPressedItemIndex;

	// The bitmap used to draw the chart.
	private Bitmap chartBitmap;
	/** The chart as first drawn, without outlines: a data point's repaint takes its box from it. */
	private Bitmap plainChart;
	/**
	 * Canvas and Painter bound to chartBitmap; both are recreated together in initBitmap and set
	 * to null in release, so every draw* helper here requires initBitmap to have run first.
	 */
	private Canvas chartCanvas;
	private Painter chartPainter;

	/**
	 * Bitmap size in pixels, recorded by initBitmap; onTouchMove uses these to cap scrollOffset so
	 * the visible window never runs past the bitmap's right or bottom edge.
	 */
	private int chartWidth;
	private int chartHeight;

	// The plot area of the bars.
	private BoxRect plotArea;

	/**
	 * Group of the last selection outline; only updated when the new selected group index is in
	 * range, so it keeps the old value when the selection is cleared to -1.
	 */
	private int prevSelectedGroupIndex;

	/**
	 * Width given to each group's label box and to each data cell of the excel table; computeSizes
	 * sets it equal to groupTotalWidth.
	 */
	public int groupWidth;
	/**
	 * Horizontal pixel space placed before each group, converted from groupSpaceSpec in
	 * computeSizes.
	 */
	public int groupSpace;

	// in preview mode, use the rectangles to draw the bitmap to page
	private Rect dirtyRect = new Rect();
	/**
	 * dirtyRect is the source window inside chartBitmap at scrollOffset and viewRect the on-screen
	 * target; both are reused on every preview paint to avoid allocation.
	 */
	private Rect viewRect = new Rect();

	/**
	 * Bar width in pixels; the constructor value is replaced in computeSizes by the converted
	 * columnWidthSpec, clamped between 0.8em and 4em.
	 */
	public int columnWidth = 15;

	/**
	 * True when this instance is the full-size preview; set in parse from attribute 520 and it
	 * switches touch, paint and release to their preview paths.
	 */
	private boolean previewMode = false;

	/**
	 * Pixel gap between bars inside one group; forced to 0 in parse when there is a single column
	 * mapping.
	 */
	public int columnGap = 0;

	// The HTML page of the parent chart in preview mode.
	private HtmlPage ownerPage = null;

	// Selected and pressed data point positions in preview mode.
	private int selectedGroupIndex;
	/**
	 * Selected and pressed positions use -1 for none; paintSelection only draws when a group index
	 * is at least 1 (a data group) and the item index is inside that group.
	 */
	private int selectedItemIndex;
	private int pressedGroupIndex;
	private int pressedItemIndex;

	/**
	 * When true, drawValueLabels writes each value vertically along the bar's right edge instead
	 * of horizontally above the bar.
	 */
	public boolean showValues;

	/**
	 * Text appended after each value label, taken from the part of the label format after
	 * "$VALUE"; for "$VALUE%" it is "%".
	 */
	public String labelSuffix;

	/**
	 * RT_LABELFORMAT_VALUE turns on drawValueLabels; any other value leaves the bars unlabeled.
	 */
	public ResultType labelFormat;

	/**
	 * Width, gap and group spacing are kept as em strings here and turned into pixels only in
	 * computeSizes, so a changed spec has effect on the next initBitmap.
	 */
	public String columnWidthSpec;

	public String columnGapSpec;

	public String groupSpaceSpec;

	// Default font color.
	public String defaultTextColor = "#000000";

	// Indicates whether show Y-axis labels
	private boolean showYLabels = true;

	/**
	 * columns total width include gaps and margin;
	 */
	public int groupTotalWidth = 0;

	/**
	 * Width of the bars of one group including the gaps between them: mappings times columnWidth
	 * plus (mappings minus 1) times columnGap.
	 */
	public int columnsTotalWidth;

	/**
	 * Resets every inherited chart setting to a default; parse later overrides them from config,
	 * and the sizes here stay provisional until computeSizes runs.
	 */
	public ColumnChartView(Element obj) {
		super(obj);

		// Sets bit 0 of featureFlags while keeping any bits the superclass already set.
		this.featureFlags |= 1;
		this.viewType = ResultType.RT_COLUMNCHART;
		this.errorType = ResultType.RT_ERROR;
		this.dataType = ResultType.RT_USEDATAERROR;
		this.titleText = "";
		this.dataPath = "";
		this.labelIndex = 0;
		this.layoutName = "";
		this.colorName = "";
		this.dataNode = null;
		this.measuredSize = -1;
		this.columnWidth = 15;
		// valueScale is the pixel height of one Y-axis tick step; layoutBars, drawGridLines and
		// drawYAxisLabels all use it, so bars, lines and labels stay aligned.
		this.valueScale = AppUtil.fontScale(1.0, getZoom()) * 2;
		this.previewMode = false;
		this.maxValue = 0.0;
		this.minValue = 0.0;
		this.markerSize = AppUtil.scaleWidth(10);
		this.columnGap = 0;
		this.ownerPage = null;
		// All four indices start at -1 so the first paintSelection draws no outline.
		this.selectedGroupIndex = -1;
		this.selectedItemIndex = -1;
		this.pressedGroupIndex = -1;
		this.pressedItemIndex = -1;
		// Padding is a scaled width in pixels used around legend markers and text; spacing is a
		// scaled height used between legend rows on the right.
		this.padding = AppUtil.scaleWidth(2);
		this.spacing = AppUtil.scaleHeight(4);

		this.showValues = false;
		this.showTitle = false;
		this.titleText = "";
		this.titleFont = FontFactory.getInstance().getFont(8,
				AppUtil.fontScale(1.0, getZoom()));
		this.titleColor = ColorConst.DEFAULT_COLOR;
		this.showSubTitle = false;
		this.subTitleText = "";
		this.subTitleFont = FontFactory.getInstance().getFont(8,
				AppUtil.fontScale(1.0, getZoom()));
		this.subTitleColor = ColorConst.DEFAULT_COLOR;
		this.showXTitle = false;
		this.xTitleText = "";
		this.xTitleFont = FontFactory.getInstance().getFont(8,
				AppUtil.fontScale(1.0, getZoom()));
		this.xTitleColor = ColorConst.DEFAULT_COLOR;

		this.legendPosition = ResultType.RT_PROPAREA_HIDDEN;
		this.xStyle = ResultType.RT_XSTYLE_LABEL;
		this.showYAxisLine = false;
		this.showGridLines = false;

		this.labelSuffix = "";
		this.labelFormat = ResultType.RT_LABELFORMAT_NULL;

		// Defaults match those restored by parseLayoutConfig when a given spec does not end in
		// "em".
		this.columnWidthSpec = "1em";
		this.columnGapSpec = "0em";
		this.groupSpaceSpec = "1em";
		this.bgImagePath = "";
		// A bgColor of 0 means no background color is set; drawBackground and paint both test for
		// 0.
		this.bgColor = 0;
		this.axisColor = ColorConst.DEFAULT_COLOR;
		this.groupLabelColor = ColorConst.DEFAULT_COLOR;
		this.labelColor = ColorConst.DEFAULT_COLOR;
		this.tooltipTextColor = "#000000";
		this.tooltipBgColor = "#FFFFFF";

		this.defaultTextColor = "#000000";

		// legendWidth follows markerSize; computeSizes recomputes both once the font is known.
		this.legendWidth = this.markerSize;
		this.showYLabels = true;
		this.groupTotalWidth = 0;
		this.columnsTotalWidth = 0;

		this.excelColumnWidth = 0;

		// chartRect gets a fresh rect here; paint overwrites it with the clip on every call, and
		// showTooltip uses its position as the screen origin.
		this.chartRect = new BoxRect();
	}

	/**
	 * Compute the maximum value of every group and of the whole chart.
	 */
	private void computeValueRange() {
		// Starts at group 1 because group 0 is the header. minValue begins at Integer.MAX_VALUE so
		// the first item lowers it; with no data items it stays there. maxValue and each
		// group.maxValue begin at 0, so all-negative data leaves them at 0.
		this.maxValue = 0.0;
		this.minValue = Integer.MAX_VALUE;
		for (int i = 1; i < groups.size(); i++) {
			ChartGroup group = groups.get(i);
			group.maxValue = 0.0;
			for (int j = 0; j < group.items.size(); j++) {
				ChartItem item = group.items.get(j);
				if (item.value > group.maxValue) {
					group.maxValue = item.value;
				}
				if (item.value > this.maxValue) {
					this.maxValue = item.value;
				}
				if (item.value < this.minValue) {
					this.minValue = item.value;
				}
			}
		}
	}

	/**
	 * Open a preview page showing this chart in full size.
	 */
	private void openDetailPage() {
		// Needs at least one data group besides the header. The posted page holds only a report
		// element of type columnchart with ispreview set; the chart built from it has no data of
		// its own and takes everything in copyFromParent through page.previewSource.
		if (groups.size() > 1) {
			HtmlPage page = getPage();
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("<html>\r\n");
			strBuf.append("<head>\r\n");
			strBuf.append("<base href=\"").append(page.baseHref).append("\" />");
			StringBuffer html = strBuf.append("</head>\r\n")
					.append("<body style=\"background-color:#FFFFFF;margin:0\" >\r\n")
					.append("<report type=\"columnchart\" ispreview=\"true\">\r\n").append("</report>\r\n")
					.append("</body>\r\n").append("<menubar show=\"false\" />  ").append("</html>");
			// The page request uses type 1, is not focusable, takes 80 percent size and names this
			// view as owner; ComponentRegistry posts it on channel 0 with the app context.
			PageRequest req = new PageRequest();
			req.content = html.toString();
			req.type = 1;
			req.focusable = false;
			req.sizePercent = 80;
			req.owner = this;
			ComponentRegistry.getInstance().post(0, req, AppContext.getContext());
		}
	}

	/**
	 * Compute the whole chart size used in preview mode.
	 */
	private void computeLayout() {
		// Preview sizing. The left margin is the x-title width plus either the excel head column
		// or categoryWidth; in excel style topHeight reserves the table height computed by
		// layoutExcelCells, which must therefore have run in the parent.
		int titleSpace;
		if (this.showXTitle) {
			titleSpace = this.xTitleWidth;
		} else {
			titleSpace = 0;
		}

		int topHeight;
		int leftWidth;
		if (this.xStyle == ResultType.RT_XSTYLE_EXCEL) {
			topHeight = this.excelTotals.height;
			leftWidth = titleSpace + this.excelColumnWidth;
		} else {
			leftWidth = titleSpace + this.categoryWidth;
			topHeight = 0;
		}

		// Example: 5 groups (4 data), groupTotalWidth 40, groupSpace 16 and leftWidth 60 give 4*40
		// + 5*16 + 60 = 300 pixels; groupSpace is counted for every group including the header.
		int totalWidth = (groups.size() - 1) * this.groupTotalWidth + groups.size()
				* this.groupSpace + leftWidth;
		// Height is the label height of the first data group plus the excel table plus a fixed
		// scaled 200 pixels for bars; it reads groups.get(1), so callers must ensure a data group
		// exists, as paint does.
		int maxH = groups.get(1).labelRect.height + topHeight
				+ AppUtil.scaleHeight(200);
		if (this.legendPosition == ResultType.RT_PROPAREA_TOP
				|| this.legendPosition == ResultType.RT_PROPAREA_BOTTOM) {
			// Expand space to bottom if legend on top / bottom
			this.computeLegendSize(new BoxRect(0, 0, totalWidth, 0));

			// computeLegendSize writes legendRect, which copyFromParent shares with the parent
			// chart, so the parent's legend size is replaced as well.
			maxH += legendRect.height;
		} else if (this.legendPosition == ResultType.RT_PROPAREA_RIGHT) {
			// Expand space to right and bottom if legend on right
			this.computeLegendSize(new BoxRect(0, 0, totalWidth, 0));

			maxH += legendRect.height;
			// A right legend widens the chart by its width; its height is both added to maxH and
			// used as a floor for it.
			totalWidth = legendRect.width + totalWidth;

			if (legendRect.height > maxH) {
				// If the new height is higher than the required space, adjust
				// the total height.
				maxH = legendRect.height;
			}
		}
		// chartWidth or chartHeight may less than viewSize
		int adjHeight = AppUtil.screenHeight() - AppConfig.getInstance().titleBarHeight;
		// The chart is never smaller than the screen (minus the title bar height): a larger layout
		// keeps its size and scrolls, a smaller one is stretched to the screen.
		if (maxH >= adjHeight) {
			adjHeight = maxH;
		}
		int adjWidth = totalWidth < AppUtil.screenWidth() ? AppUtil.screenWidth() : totalWidth;
		chartRect.width = adjWidth;
		if (showTitle) {
			// need measure Title height
			Painter p = AppContext.getPainter();
			TextSize size = new TextSize();
			size.height = p.measureHeight(titleFont, titleText, chartRect.width, -1, null);
			size.width = p.measureWidth(titleFont, titleText);
			// Only titleFont.size is added for the title; the measured text size is not used in
			// the height.
			adjHeight += titleFont.size;
		}
		chartRect.height = adjHeight;

		// The final size comes from a copy of the rect at the origin inset by 5 pixels, the same
		// inset initBitmap applies to its drawing area.
		BoxRect addedBg = new BoxRect(0, 0, chartRect.width, chartRect.height);
		addedBg.inset(5);
		// add padding to Rect
		chartRect.width = addedBg.width;
		chartRect.height = addedBg.height;
	}

	/**
	 * Redraw the selected and pressed data points on the chart bitmap.
	 */
	private void paintSelection() {
		// Order matters: the old outline's box is first repainted from plainChart, then the new
		// outline is drawn, so moving the selection leaves no trace and a bar that stays selected
		// is redrawn cleanly.
		HtmlPage page = getPage();
		BoxRect itemRect = new BoxRect();
		// Selection outlines are only updated while this view has page focus; pressed outlines
		// below are handled regardless of focus.
		if (page != null && page.focusView == this) {
			if (prevSelectedGroupIndex >= 1 && prevSelectedGroupIndex < groups.size()) {
				ChartGroup group = groups.get(prevSelectedGroupIndex);
				if (prevSelectedItemIndex >= 0 && prevSelectedItemIndex < group.items.size()) {
					ChartItem item = group.items.get(prevSelectedItemIndex);
					itemRect.set(item.barRect);
					// The box grows by 2 around the bar because the outline is drawn 1 pixel
					// outside the bar with a 1-pixel stroke; clearing inside the clip and
					// redrawing plainChart restores exactly that box.
					itemRect.inset(-2); // the outline around it too
					chartCanvas.save();
					chartCanvas.clipRect(itemRect.x, itemRect.y, itemRect.x + itemRect.width,
							itemRect.y + itemRect.height);
					chartCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					chartCanvas.drawBitmap(plainChart, 0, 0, null);
					chartCanvas.restore();
				}
			}
			if (selectedGroupIndex >= 1 && selectedGroupIndex < groups.size()) {
				ChartGroup group = groups.get(selectedGroupIndex);
				if (selectedItemIndex >= 0 && selectedItemIndex < group.items.size()) {
					itemRect.set(group.items.get(selectedItemIndex).barRect);
					itemRect.inset(-1);
					// Selected bars get a blue 1-pixel outline, pressed bars below a yellow one;
					// both are stroked, not filled.
					chartPainter.drawRect(itemRect, Color.rgb(119, 153, 209), 1, -1.0, Paint.Style.STROKE);
					prevSelectedItemIndex = selectedItemIndex;
				}
				prevSelectedGroupIndex = selectedGroupIndex;
			}
		}
		// Pressed state is cleared in onTouchUp to -1, so on the next paint this branch erases the
		// outline and the following branch draws nothing.
		if (prevPressedGroupIndex >= 1 && prevPressedGroupIndex < groups.size()) {
			ChartGroup group = groups.get(prevPressedGroupIndex);
			if (prevPressedItemIndex >= 0 && prevPressedItemIndex < group.items.size()) {
				ChartItem item = group.items.get(prevPressedItemIndex);
				itemRect.set(item.barRect);
				itemRect.inset(-2); // the outline around it too
				chartCanvas.save();
				chartCanvas.clipRect(itemRect.x, itemRect.y, itemRect.x + itemRect.width,
						itemRect.y + itemRect.height);
				chartCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				chartCanvas.drawBitmap(plainChart, 0, 0, null);
				chartCanvas.restore();
			}
		}
		if (pressedGroupIndex >= 1 && pressedGroupIndex < groups.size()) {
			ChartGroup group = groups.get(pressedGroupIndex);
			if (pressedItemIndex >= 0 && pressedItemIndex < group.items.size()) {
				itemRect.set(group.items.get(pressedItemIndex).barRect);
				itemRect.inset(-1);
				chartPainter.drawRect(itemRect, Color.rgb(255, 203, 46), 1, -1.0, Paint.Style.STROKE);
				prevPressedItemIndex = pressedItemIndex;
			}
			// prevPressedGroupIndex is updated even if the item index is -1 (group hit but no
			// bar), while prevPressedItemIndex keeps the last drawn bar so its outline can still
			// be erased.
			prevPressedGroupIndex = pressedGroupIndex;
		}
	}

	/**
	 * Show the tooltip text of a data point in a dialog.
	 */
	private void showTooltip(int x, int y, ChartItem item) {
		// Shows nothing for a null or empty tooltip. The dialog content is a small HTML page with
		// the same base href as this page; the tooltip text goes through escapeHtml so characters
		// like "<" appear as text.
		if (item.tooltip != null && item.tooltip.length() > 0) {
			HtmlPage page = getPage();
			// Create a new tooltip dialog to show the data value.
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("<html>");
			strBuf.append("<head>\r\n");
			strBuf.append("<title show=\"false\" />");
			strBuf.append("<base href=\"").append(page.baseHref).append("\" />");
			strBuf.append("</head>\r\n");
			strBuf.append("<body ");
			strBuf.append("style=\"background-color:").append(tooltipBgColor)
					.append("; ");
			strBuf.append("margin:0;padding:0;");

			// An empty tooltipTextColor falls back to black text.
			if (tooltipTextColor.length() > 0) {
				strBuf.append("color:").append(tooltipTextColor).append("\" ");
			} else {
				strBuf.append("color:#000000\" ");
			}
			StringBuffer html = strBuf.append(" >\r\n").append("<div style=\"width:5%;align:left\"> </div>")
					.append("<div style=\"width:90%;margin:0 5 0 0;align:center\"> ").append(escapeHtml(item.tooltip))
					.append("</div>").append("<div style=\"width:5%;align:right\"> </div>").append("</body>")
					.append("</html>");

			// Box sizing: width starts at half the single-line text width, at least 50. For a
			// 30-pixel text: 15 becomes 50, the fit width is 45, and because 30 is below 45 the
			// width shrinks by 15 to 35.
			Painter painter = AppContext.getPainter();
			FontSpec font = FontFactory.instance.getFont(8,
					AppUtil.fontScale(1.0, getZoom()));
			int maxWidth = AppUtil.screenWidth() / 2;
			TextSize txtSize = new TextSize();
			txtSize.height = painter.measureHeight(font, item.tooltip, maxWidth, -1, null);
			txtSize.width = painter.measureWidth(font, item.tooltip) / 2;
			if (txtSize.width <= 50) {
				txtSize.width = 50;
			}
			if (txtSize.height <= 50) {
				txtSize.height = 50;
			}

			int fitTextWidth = (int) (txtSize.width * 0.9);

			TextSize txt = new TextSize();
			// The final height is the text height when wrapped to 90 percent of the box width,
			// again at least 50 pixels.
			txt.height = painter.measureHeight(font, item.tooltip, fitTextWidth, -1, null);
			txt.width = painter.measureWidth(font, item.tooltip);

			if (txt.width < fitTextWidth) {
				txtSize.width -= (fitTextWidth - txt.width);
			}

			txtSize.height = txt.height;
			if (txtSize.height <= 50) {
				txtSize.height = 50;
			}

			// For the normal data value tooltip.
			DialogRequest req = new DialogRequest();

			req.content = html.toString();
			req.focusable = false;
			req.closable = false;

			// The box is placed at the touch point offset by chartRect and then shifted left or up
			// so its right and bottom edges stay on the screen; it is not clamped at the left or
			// top.
			BoxRect screenRect = new BoxRect(chartRect.x + x, chartRect.y + y,
					txtSize.width, txtSize.height);

			if (screenRect.x + screenRect.width > AppUtil.screenWidth()) {
				screenRect.x = AppUtil.screenWidth() - screenRect.width;
			}
			if (screenRect.y + screenRect.height > AppUtil.screenHeight()) {
				screenRect.y = AppUtil.screenHeight() - screenRect.height;
			}

			req.rect = screenRect;
			req.owner = this;
			// Type 1 with owner this; the dialog is neither focusable nor closable by itself.
			req.type = 1;
			// Notify the system to show the dialog.
			ComponentRegistry.getInstance().post(0, req, AppContext.getContext());
		}
	}

	/**
	 * Replaces the five characters that are special in HTML text and attributes with entities and
	 * copies all others; "a<b" becomes "a&lt;b". The output buffer starts at the input length and
	 * grows as needed.
	 */
	private static String escapeHtml(String text) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Draw the chart on the canvas.
	 * 
	 * @param painter
	 *            - Painter used to draw this chart.
	 * @param clip
	 *            - Screen rectangle for this chart.
	 */
	private void drawChart(Painter painter, BoxRect clip) {
		// The loop body runs once. The finished bitmap is copied to the clip only when a
		// background image or a non-zero bgColor exists; drawBackground sets bgColor to -1 in one
		// case, which makes this branch draw.
		for (; true;) {
			// Draw the contents of the bitmap on the screen directly.
			if (bgImagePath.length() > 0 || bgColor != 0) {
				painter.drawBitmap(chartBitmap, clip);
			}
			break;
		}
	}

	/**
	 * create chartBitmap and draw the whole chart into it
	 * 
	 * @param rect
	 */
	private void initBitmap(BoxRect rect) {
		// A previous bitmap is recycled first, so any caller holding the old chartBitmap must not
		// draw it afterwards. ARGB_4444 halves the memory of ARGB_8888.
		if (chartBitmap != null && !chartBitmap.isRecycled()) {
			chartBitmap.recycle();
		}

		try {
			chartBitmap = Bitmap.createBitmap(rect.width, rect.height,
					Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			// On out-of-memory it runs the collector, reports low memory and tries once more; a
			// second failure is not caught and propagates.
			System.gc();
			ErrorReporter.reportLowMemory(AppContext.currentActivity, true);
			Log.e("ColumnChartView", "init(): bitmap OOM width = " + rect.width
					+ ", height = " + rect.height);

			chartBitmap = Bitmap.createBitmap(rect.width, rect.height,
					Bitmap.Config.ARGB_4444);
		}

		chartCanvas = new Canvas(chartBitmap);
		chartPainter = new Painter(AppContext.getContext(), rect.width, rect.height, chartCanvas);
		chartWidth = rect.width;
		chartHeight = rect.height;

		// computeSizes must come first: it sets columnWidth, groupTotalWidth, label boxes and
		// legend text sizes that all later layout steps read.
		computeSizes(rect);

		BoxRect titleRect = new BoxRect();
		BoxRect subTitleRect = new BoxRect();
		BoxRect xTitleRect = new BoxRect();
		BoxRect barRect = new BoxRect();
		BoxRect yLabelRect = new BoxRect();
		BoxRect legendArea = new BoxRect();
		BoxRect excelRect = new BoxRect();
		BoxRect excelHeaderRect = new BoxRect();

		LayoutRects layoutRects = new LayoutRects();

		// Drawing happens in bitmap coordinates, so the area is moved to the origin and inset by 5
		// pixels before layout.
		BoxRect tempRect = new BoxRect(rect);
		tempRect.x = 0;
		tempRect.y = 0;
		tempRect.inset(5);

		// Layout at first when xstyle is excel
		this.layoutExcelCells(tempRect);
		this.computeLegendSize(tempRect);
		// Compute the rectangles of all chart areas.
		this.layoutChart(tempRect, titleRect, subTitleRect, xTitleRect,
				barRect, yLabelRect, legendArea, excelRect, excelHeaderRect,
				layoutRects);
		// Remember the plot area of this chart
		plotArea = new BoxRect(barRect);
		// xTitleWidth and excelColumnWidth are stored so computeLayout can size a preview chart
		// from these values.
		this.xTitleWidth = xTitleRect.width;
		this.excelColumnWidth = yLabelRect.width;

		this.layoutLegend(legendArea);
		this.layoutBars(barRect, layoutRects.valueStep, layoutRects.tickCount);
		this.layoutExcelGrid(excelRect);

		// The background covers the whole bitmap without the inset, so the margin around the chart
		// is filled too.
		tempRect.set(rect);
		tempRect.x = 0;
		tempRect.y = 0;
		this.drawBackground(tempRect);

		// Draw all components of the chart.
		this.drawTitle(titleRect);
		this.drawSubTitle(subTitleRect);
		this.drawXTitle(xTitleRect);
		// Without column mappings only the background and titles are drawn. Inside, grid lines
		// come before bars so bars cover them, and value labels come last so bars do not hide
		// them.
		if (columnMappings != null && columnMappings.size() > 0) {
			this.drawCategoryLabels(barRect);
			this.drawLegend(legendArea);
			this.drawExcelGrid(excelRect, excelHeaderRect, barRect);
			this.drawGridLines(barRect, layoutRects.tickCount);
			this.drawYAxisLabels(yLabelRect, layoutRects.tickCount, layoutRects.valueStep);
			this.drawBars(barRect);
			// Draw value labels.
			this.drawValueLabels(barRect);
		}
		// plainChart is an immutable copy taken before any selection outline is drawn;
		// paintSelection restores bar boxes from it.
		plainChart = chartBitmap.copy(chartBitmap.getConfig(), false);
	}

	/**
	 * Draw the horizontal grid lines and the axis lines.
	 */
	private void drawGridLines(BoxRect barRect, int valueTicks) {
		// One horizontal line per tick from the bottom, valueScale pixels apart, for i from 0 to
		// valueTicks. Example: height 200, valueScale 40 and 6 ticks give lines at 0, 40, ..., 200
		// above the bottom; the one at 240 lies above the top and is skipped.
		if (this.showGridLines) {
			for (int i = 0; i <= valueTicks; i++) {
				int y = barRect.y + barRect.height
						- (int) (i * valueScale);
				if (y >= barRect.y) {
					chartPainter.drawLine(barRect.x, y,
							barRect.x + barRect.width, y,
							axisColor, 1.0F);
				}
			}
		}
		// draw Y axis
		if (this.showYAxisLine) {
			// The Y axis line is optional; the X axis line along the bottom below is always drawn.
			chartPainter.drawLine(barRect.x, barRect.y, barRect.x,
					barRect.y + barRect.height, axisColor, 1.0F);
		}

		// draw X axis
		chartPainter.drawLine(barRect.x, barRect.y
				+ barRect.height, barRect.x + barRect.width,
				barRect.y + barRect.height, axisColor, 1.0F);
	}

	/**
	 * Compute the bar rectangles for data display.
	 * 
	 * @param barRect
	 * @param valueStep
	 *            - Value step between two lines on the Y axis.
	 * @param valueTicks
	 *            - Number of value ticks on the Y axis of the chart.
	 */
	private void layoutBars(BoxRect barRect, int valueStep, int valueTicks) {
		// Groups are placed left to right from the plot's left edge, each preceded by groupSpace,
		// and the header group 0 gets no bars. The bars of a group are centered: with
		// groupTotalWidth 53 and columnsTotalWidth 49, columnLeft is 2.
		int plotLeft = plotArea.x;
		int groupLeft = groupSpace + plotLeft;
		for (int i = 1; i < groups.size(); i++) {
			ChartGroup group = groups.get(i);

			group.bounds.width = groupTotalWidth;
			group.bounds.height = plotArea.height;
			group.bounds.x = groupLeft;
			group.bounds.y = plotArea.y;
			group.labelRect.y = barRect.y + barRect.height;
			group.labelRect.x = groupLeft;
			// Compute the left position of the first column in group.
			int columnLeft = (groupTotalWidth - columnsTotalWidth) / 2;

			int colorIndex = 0;
			int maxH = 0;
			for (int k = 0; k < group.items.size(); k++) {
				ChartItem item = group.items.get(k);
				// Bar k starts k steps of columnWidth plus columnGap to the right; with width 15
				// and gap 2, bar 2 begins 34 pixels after columnLeft.
				item.barRect.x = (this.columnWidth + this.columnGap) * k
						+ columnLeft + group.bounds.x;
				// the width of dataPoint is width of a column
				item.barRect.width = this.columnWidth;

				// Sum up the scaled height tick by tick.
				int h = 0;
				// Height is built tick by tick: each full step adds valueScale and the partial
				// step adds its share. With valueStep 50, valueScale 40 and value 120: 40, then
				// 80, then 80 + (120-100)*40/50 = 96. Values at or above valueTicks*valueStep stop
				// at valueTicks*valueScale.
				for (int t = 0; t < valueTicks; t++) {
					if (item.value < (t + 1) * valueStep) {
						h += (int) ((item.value - t * valueStep) * valueScale / valueStep);
						break;
					}
					h = (int) (h + valueScale);
				}
				maxH = h > maxH ? h : maxH;
				item.barRect.height = h;
				// The top coordinate.
				item.barRect.y = plotArea.y + (plotArea.height - item.barRect.height);

				// Select the right fill color for the column.
				if (colorIndex >= 0 && colorIndex < this.colorEntries.size()) {
					item.color = this.colorEntries.get(colorIndex).color;
					colorIndex++;
					if (colorIndex >= this.colorEntries.size()) {
						colorIndex = 0; // Reset color index
					}
				}
			}
			// Prepare for the next group
			groupLeft = groupTotalWidth + groupSpace + groupLeft;
			// After the bars, the group's bounds shrink to its tallest bar; onTouchDown and
			// onTouchUp hit-test against these bounds.
			group.bounds.y = plotArea.y + (plotArea.height - maxH);
			group.bounds.height = maxH;
		}
	}

	/**
	 * Draw the cells and grid lines of the excel style table.
	 */
	private void drawExcelGrid(BoxRect valueRect, BoxRect headerRect, BoxRect barRect) {
		// Draws only in excel style. Rows are series (index i), columns are groups (index j);
		// group 0 supplies the head column with a color marker and the series name, and the other
		// groups supply value text.
		if (xStyle == ResultType.RT_XSTYLE_EXCEL) {
			FontSpec font = FontFactory.instance.getFont(8,
					AppUtil.fontScale(1.0, getZoom()));
			Point start = new Point();
			Point end = new Point();
			ChartGroup group = groups.get(0);
			// select the head column fill
			for (int j = 0; j < group.items.size(); j++) {
				ChartItem dataPoint = group.items.get(j);
				if (j >= 0 && j < colorEntries.size()) {
					dataPoint.color = colorEntries.get(j).color;
				}
			}

			boolean first = false;
			for (int i = 0; i < columnMappings.size(); i++) {
				for (int j = 0; j < groups.size(); j++) {
					// from left to right
					group = groups.get(j);
					if (j == 0) {
						if (i >= 0 && i < group.items.size()) {
							ChartItem dataPoint = group.items.get(i);

							// draw head column fill color
							chartPainter.drawRect(dataPoint.markerRect, dataPoint.color, 0,
									-1.0, Paint.Style.FILL);

							// draw head inner text
							BoxRect tempRect = new BoxRect(dataPoint.cellRect);
							tempRect.x = dataPoint.markerRect.x + dataPoint.markerRect.width
									+ this.padding;
							tempRect.width = this.categoryWidth;
							int textHeight = chartPainter.measureHeight(font,
									dataPoint.text, tempRect.width, -1, null);
							// center the text vertically
							tempRect.y += (tempRect.height - textHeight) / 2;
							tempRect.height = textHeight;
							chartPainter.drawText(dataPoint.text, labelColor,
									tempRect, 50, 50, font, -1, null);

							// The start of this row's bottom line is the table's left edge at the
							// bottom of the head cell; the end is set by the last group, so each
							// row gets one horizontal line across the table.
							start.x = valueRect.x;
							start.y = dataPoint.cellRect.y + dataPoint.cellRect.height;
						}
					} else if (i >= 0 && i < group.items.size()) {
						ChartItem dataPoint = group.items.get(i);

						// draw cell inner text in DataPoint
						BoxRect tempRect = new BoxRect(dataPoint.cellRect);
						int textHeight = chartPainter.measureHeight(font,
								dataPoint.text, tempRect.width, -1, null);
						tempRect.y += (tempRect.height - textHeight) / 2;
						tempRect.height = textHeight;
						chartPainter.drawText(dataPoint.text, labelColor,
								tempRect, 50, 50, font, -1, null);

						if (j == groups.size() - 1) {
							end.x = dataPoint.cellRect.x
									+ dataPoint.cellRect.width + groupSpace / 2;
							end.y = dataPoint.cellRect.y + dataPoint.cellRect.height;
						}
						// vertical lines between columns are drawn on the first row only
						if (first == false) {
							Point top = new Point();
							Point bottom = new Point();
							top.x = dataPoint.cellRect.x
									+ dataPoint.cellRect.width + groupSpace / 2;
							top.y = headerRect.y;

							bottom.x = top.x;
							bottom.y = dataPoint.cellRect.y + valueRect.height;

							chartPainter.drawLine(top.x, top.y, bottom.x,
									bottom.y, axisColor, 1.0F);
						}
					}
				}
				// If a row has no item in the head or last group, start and end keep the values
				// from the previous row.
				chartPainter.drawLine(start.x, start.y, end.x, end.y, axisColor, 1.0F);
				first = true;
			}

			// The three closing lines are the table's left edge, the line under the header up to
			// the right end of the last row, and the vertical line after the head column at
			// excelColumnWidth.
			Point corner = new Point(end.x, end.y);
			start.x = valueRect.x;
			start.y = headerRect.y + headerRect.height;
			end.x = valueRect.x;
			end.y = valueRect.y + valueRect.height;
			chartPainter.drawLine(start.x, start.y, end.x, end.y, axisColor, 1.0F);
			start.x = valueRect.x;
			start.y = headerRect.y + headerRect.height;
			end.x = corner.x;
			end.y = headerRect.y + headerRect.height;
			chartPainter.drawLine(start.x, start.y, end.x, end.y, axisColor, 1.0F);
			start.x = headerRect.x + excelColumnWidth;
			start.y = headerRect.y;
			end.x = headerRect.x + excelColumnWidth;
			end.y = valueRect.y + valueRect.height;
			chartPainter.drawLine(start.x, start.y, end.x, end.y, axisColor, 1.0F);
		}
	}

	/**
	 * Load the current layout style from the configuration file.
	 */
	private void loadLayoutStyle(String layout) {
		// Falls back to layout class "A" when the named class is missing; if neither exists, all
		// current settings stay unchanged.
		ChartLayoutStyle style;

		style = this.findLayoutStyle(layout);
		if (style == null) {
			Log.e("ColumnChartView",
					"Parse layout style failed, class = " + layout);
			style = this.findLayoutStyle("A");
		}

		if (style != null) {
			this.showSubTitle = style.showSubTitle;
			this.showXTitle = style.showXTitle;
			this.showTitle = style.showTitle;

			this.legendPosition = style.legendPosition;
			this.xStyle = style.xStyle;

			this.showYAxisLine = style.showYAxis;

			// The style's columnGap (config attribute "columngap") feeds groupSpaceSpec, and its
			// columnSpace (attribute "columnspace") feeds columnGapSpec.
			this.groupSpaceSpec = style.columnGap;
			this.labelSuffix = style.labelFormat;
			this.showGridLines = style.showLine;

			this.columnGapSpec = style.columnSpace;
			this.labelSuffix = style.labelFormat;
			// A format like "$VALUE%" shows the value followed by the suffix.
			if (this.labelSuffix != null
					&& this.labelSuffix.indexOf("$VALUE") >= 0) {
				this.labelFormat = ResultType.RT_LABELFORMAT_VALUE;
				// substring(6) drops the six characters of "$VALUE": "$VALUE%" leaves "%".
				// findLayoutStyle upper-cases the format, so the match is on upper case.
				this.labelSuffix = this.labelSuffix.substring(6);
			}
			this.columnWidthSpec = style.columnWidth;
		}
	}

	/**
	 * Parse sample data from a local file or from the data element.
	 * 
	 * @param data
	 *            - Byte array of the data.
	 */
	private void parseData(byte[] data) {
		// The input format is chosen by errorType: RT_XML and RT_CSV parse the bytes, while
		// RT_ELMENT reads the child element tree in dataNode and ignores the bytes. Every branch
		// adds rows in order, so the first row becomes the header group 0, and ends with
		// computeValueRange.
		if (this.errorType == ResultType.RT_XML) {
			// Parse the XML data file, find nodes by tag name "row".
			XmlNode root = XmlParser.parse(new String(data));
			if (root != null && root.getName().equalsIgnoreCase("excel")) {
				groups.clear();

				// Get all rows in the XML document.
				ArrayList<XmlNode> rows = root.getChildren("row");
				if (rows != null) {
					// Each "row" child becomes a group, even one with no "cell" children, so
					// indices line up with the rows.
					for (int i = 0; i < rows.size(); i++) {
						ChartGroup group = new ChartGroup();

						ArrayList<XmlNode> cells = rows.get(i).getChildren("cell");
						if (cells != null) {
							// Now parsing the text into data points.
							for (int j = 0; j < this.columnMappings.size(); j++) {
								ColumnMapping colMapping = this.columnMappings.get(j);

								// calculate column index
								int col = colMapping.valueColumn.charAt(0) - 65;
								if (col >= 0 && col < cells.size()) {
									String value = cells.get(col).getText().trim();
									// Create data item for the value.
									ChartItem dataPoint = new ChartItem();

									dataPoint.text = value;
									try {
										// A value that does not parse still yields an item, with
										// value 0 but its original text, so the excel table still
										// shows the text.
										dataPoint.value = Double.parseDouble(value);
									} catch (NumberFormatException e) {
										Log.e("ColumnChartView",
												"Parse double value failed,value = "
														+ value);
										dataPoint.value = 0.0;
									}
									// Fill URL for the data point.
									if (colMapping.linkColumn.length() == 1) {
										int linkCol = colMapping.linkColumn.charAt(0) - 65;
										if (linkCol >= 0 && linkCol < cells.size()) {
											String text = cells.get(linkCol).getText();
											if (text.startsWith("http:")
													|| text.startsWith("res:")
													|| text.startsWith("sys:")
													|| text.startsWith("download@")
													|| text.startsWith("javascript:")
													|| text.startsWith("file:")
													|| text.startsWith("script:")
													|| text.startsWith("tel:")
													|| text.startsWith("open:")
													|| text.startsWith("browser:")
													|| text.startsWith("ftp:")
													|| text.startsWith("sftp:")
													|| text.startsWith("sendsms:")
													|| text.startsWith("https:")) {
												dataPoint.isLink = true;

												// Link text in the form "URL;TARGET"
												String url;
												String target = "";
												int index = text.indexOf(';');
												if (-1 != index) {
													url = text.substring(0, index);
													target = text.substring(index + 1);
												} else {
													url = text;
												}
												dataPoint.url = url;

												if (target.equalsIgnoreCase("_self")) {
													dataPoint.target = 0;
												} else if (target.equalsIgnoreCase("_parent")) {
													dataPoint.target = 2;
												} else if (target.equalsIgnoreCase("_top")) {
													dataPoint.target = 3;
												} else {
													dataPoint.target = 1;
												}
											} else {
												dataPoint.tooltip = text;
											}
										}
									}
									// Add new data point to group.
									group.items.add(dataPoint);
								}
							}

							// Parse the group text.
							if (this.labelIndex >= 0
									&& this.labelIndex < cells.size()) {
								group.label = cells.get(this.labelIndex).getText();
							}
						}
						groups.add(group);
					}
				}
				computeValueRange();
			}
		} else if (this.errorType == ResultType.RT_CSV) {
			// CSV is decoded as UTF-8. The failure branch leaves an empty string, which yields no
			// groups.
			groups.clear();

			String content;
			try {
				content = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("ColumnChartView", "Can not create UTF-8 string! ");
				content = "";
			}
			// Rows split on "\n" or "\r\n"; lines that are empty after trimming are skipped
			// entirely, so they do not become groups.
			String[] rows = content.split("\n|\r\n");
			if (rows != null) {
				for (int i = 0; i < rows.length; i++) {
					ChartGroup group = new ChartGroup();

					// Get text from the row.
					String value = rows[i].trim();
					if (value.length() > 0) {
						// Split the row text into cells (data points).
						String[] cells = value.split("\\,");
						if (cells != null) {
							// Now parsing the text into data points.
							for (int j = 0; j < this.columnMappings.size(); j++) {
								ColumnMapping colMapping = this.columnMappings.get(j);

								int col = colMapping.valueColumn.charAt(0) - 65;
								if (col >= 0 && col < cells.length) {
									String cellValue = cells[col].trim();

									// Create data item for the value.
									ChartItem dataPoint = new ChartItem();
									dataPoint.text = cellValue;
									try {
										dataPoint.value = Double.parseDouble(cellValue);
									} catch (NumberFormatException e) {
										Log.e("ColumnChartView",
												"Parse double value failed,value = "
														+ cellValue);
										dataPoint.value = 0.0;
									}

									// Fill URL for the data point.
									if (colMapping.linkColumn.length() == 1) {
										int linkCol = colMapping.linkColumn.charAt(0) - 65;
										if (linkCol >= 0 && linkCol < cells.length) {
											String text = cells[linkCol];
											if (text.startsWith("http:")
													|| text.startsWith("res:")
													|| text.startsWith("sys:")
													|| text.startsWith("download@")
													|| text.startsWith("javascript:")
													|| text.startsWith("file:")
													|| text.startsWith("script:")
													|| text.startsWith("tel:")
													|| text.startsWith("open:")
													|| text.startsWith("browser:")
													|| text.startsWith("ftp:")
													|| text.startsWith("sftp:")
													|| text.startsWith("sendsms:")
													|| text.startsWith("https:")) {
												dataPoint.isLink = true;

												// Link text in the form "URL;TARGET"
												String url;
												String target = "";
												int index = text.indexOf(';');
												if (-1 != index) {
													url = text.substring(0, index);
													target = text.substring(index + 1);
												} else {
													url = text;
												}
												dataPoint.url = url;

												if (target.equalsIgnoreCase("_self")) {
													dataPoint.target = 0;
												} else if (target.equalsIgnoreCase("_parent")) {
													dataPoint.target = 2;
												} else if (target.equalsIgnoreCase("_top")) {
													dataPoint.target = 3;
												} else {
													dataPoint.target = 1;
												}
											} else {
												dataPoint.tooltip = text;
											}
										}
									}
									// Add new data point to group.
									group.items.add(dataPoint);
								}
							}

							// Parse the group text.
							if (this.labelIndex >= 0
									&& this.labelIndex < cells.length) {
								group.label = cells[this.labelIndex];
							}
						}
						groups.add(group);
					}
				}
				computeValueRange();
			}
		} else if (this.errorType == ResultType.RT_ELMENT && this.dataNode != null) {
			// Get all rows in the element tree.
			int count = this.dataNode.childCount();
			// Rows are read from dataNode's children, and groups is not cleared first, so these
			// groups are appended after any existing ones.
			for (int i = 0; i < count; i++) {
				Element rowObj = this.dataNode.getChild(i);
				if (rowObj != null) {
					ChartGroup group = new ChartGroup();
					// Get all cells in the row.
					int cellCount = rowObj.childCount();
					// Now parsing the text into data points.
					for (int j = 0; j < this.columnMappings.size(); j++) {
						ColumnMapping colMapping = this.columnMappings.get(j);
						// First find the cell according to the column mapping.
						int col = colMapping.valueColumn.charAt(0) - 65;
						if (col >= 0 && col < cellCount) {
							// Each cell element's first child holds the text in attribute 201; a
							// cell without a child adds no item.
							Element valueObj = rowObj.getChild(col).getChild(0);
							if (valueObj != null) {
								String value = valueObj.getAttributes().getString(201, "").trim();

								// Create data item for the value.
								ChartItem dataPoint = new ChartItem();
								dataPoint.text = value;
								try {
									dataPoint.value = Double.parseDouble(value);
								} catch (NumberFormatException e) {
									Log.e("ColumnChartView",
											"Parse double value failed,value = "
													+ value);
									dataPoint.value = 0.0;
								}

								// Fill URL for the data point.
								if (colMapping.linkColumn.length() == 1) {
									int linkCol = colMapping.linkColumn.charAt(0) - 65;
									if (linkCol >= 0 && linkCol < cellCount) {
										Element linkObj = rowObj.getChild(linkCol).getChild(0);
										// Because of the continue, a mapping whose link cell has
										// no child adds neither a link nor the value item to the
										// group.
										if (linkObj == null) {
											// A missing link cell drops this data point.
											continue;
										}
										String text = linkObj.getAttributes().getString(201, "");
										if (text.startsWith("http:")
												|| text.startsWith("res:")
												|| text.startsWith("sys:")
												|| text.startsWith("download@")
												|| text.startsWith("javascript:")
												|| text.startsWith("file:")
												|| text.startsWith("script:")
												|| text.startsWith("tel:")
												|| text.startsWith("open:")
												|| text.startsWith("browser:")
												|| text.startsWith("ftp:")
												|| text.startsWith("sftp:")
												|| text.startsWith("sendsms:")
												|| text.startsWith("https:")) {
											dataPoint.isLink = true;

											// Parse link text in the form
											// of "URL;TARGET"
											String url;
											String target = "";
											int index = text.indexOf(';');
											if (-1 != index) {
												url = text.substring(0, index);
												target = text.substring(index + 1);
											} else {
												url = text;
											}
											dataPoint.url = url;

											if (target.equalsIgnoreCase("_self")) {
												dataPoint.target = 0;
											} else if (target.equalsIgnoreCase("_parent")) {
												dataPoint.target = 2;
											} else if (target.equalsIgnoreCase("_top")) {
												dataPoint.target = 3;
											} else {
												dataPoint.target = 1;
											}
										} else {
											dataPoint.tooltip = text;
										}
									}
								}
								group.items.add(dataPoint);
							}
						}
					}
					// Copy the value marked in as group label.
					if (this.labelIndex >= 0 && this.labelIndex < cellCount) {
						Element labelObj = rowObj.getChild(this.labelIndex).getChild(0);
						if (labelObj != null) {
							group.label = labelObj.getAttributes().getString(201, "");
						}
					}
					// Push new group into the group list.
					groups.add(group);
				}
			}
			computeValueRange();
		}
	}

	/**
	 * Draw the labels on Y axis.
	 * 
	 * @param iRect
	 *            - Rectangle for Y axis labels.
	 * @param valSteps
	 *            - Number of steps on Y axis.
	 * @param valueStep
	 *            - Value step between two labels.
	 */
	private void drawYAxisLabels(BoxRect iRect, int valSteps, int valueStep) {
		// Draws the label i*valueStep at each tick from the bottom, each in a box valueScale high
		// centered on the tick line. Labels are whole numbers because valueStep is an int.
		if (this.showYLabels) {
			FontSpec font = FontFactory.instance.getFont(8,
					AppUtil.fontScale(1.0, getZoom()));
			BoxRect itemRect = new BoxRect();

			int i = 0;
			while (i <= valSteps) {
				int y = iRect.y + iRect.height - (int) (i * valueScale);
				String label = Integer.toString(i * valueStep);
				itemRect.setBounds(iRect.x, (int) (y - valueScale / 2.0),
						iRect.width, (int) valueScale);
				// Drawing stops at the first label whose box starts above the area. Example:
				// height 200, valueScale 40, 5 steps: label 5 sits at the top, its box starts 20
				// pixels above, and it is still drawn because it is the last one.
				if (itemRect.y >= iRect.y) {
					chartPainter.drawText(label, ColorConst.DEFAULT_COLOR, itemRect,
							50, 50, font, -1, null);
					i++;
					continue;
				}
				// The top label is still drawn when it is the last one.
				if (i == valSteps) {
					chartPainter.drawText(label, ColorConst.DEFAULT_COLOR, itemRect,
							50, 50, font, -1, null);
				}
				return;
			}
		}
	}

	// read the layout class from the BI configuration file
	private ChartLayoutStyle findLayoutStyle(String name) {
		// Parses the config XML file on every call. The first "layout" under
		// layoutclasses/columnchart whose class matches the name, ignoring case, is returned; no
		// match returns null.
		String xmlPath = "/data/sys/biconfig.xml";
		XmlNode root = XmlParser.parseFile(xmlPath, AppContext.getContext());
		if (root != null) {
			XmlNode layoutClasses = root.getChild("layoutclasses");
			if (layoutClasses != null) {
				XmlNode columnChart = layoutClasses.getChild("columnchart");
				if (columnChart != null) {
					ArrayList<XmlNode> layouts = columnChart.getChildren("layout");
					if (layouts != null) {
						for (int i = 0; i < layouts.size(); i++) {
							XmlNode layout = layouts.get(i);
							String className = layout.getAttribute("class");
							if (className.equalsIgnoreCase(name)) {
								// Found the layout style
								String showTitle = layout.getAttribute("showtitle");
								// The attribute "showtitlex" controls the subtitle and
								// "showtitley" controls the X title.
								String showSubTitle = layout
										.getAttribute("showtitlex");
								String showXTitle = layout
										.getAttribute("showtitley");
								String propArea = layout.getAttribute("proparea");
								String xStyle = layout.getAttribute("xstyle");
								String showAxisY = layout.getAttribute("showaxisy");
								String columnGap = layout.getAttribute("columngap");
								String groupSpace = layout.getAttribute("columnspace");
								String format = layout
										.getAttribute("columnlabelformat");
								String gridLines = layout.getAttribute("showline");
								String columnWidth = layout
										.getAttribute("columnwidth");
								String direction = layout
										.getAttribute("columnlabeldirection");

								ChartLayoutStyle style = new ChartLayoutStyle();
								style.name = className;
								style.showTitle = showTitle.equalsIgnoreCase("true");
								style.showSubTitle = showSubTitle
										.equalsIgnoreCase("true");
								style.showXTitle = showXTitle.equalsIgnoreCase("true");
								if (propArea.equalsIgnoreCase("top")) {
									style.legendPosition = ResultType.RT_PROPAREA_TOP;
								} else if (propArea.equalsIgnoreCase("bottom")) {
									style.legendPosition = ResultType.RT_PROPAREA_BOTTOM;
								} else if (propArea.equalsIgnoreCase("right")) {
									style.legendPosition = ResultType.RT_PROPAREA_RIGHT;
								} else {
									style.legendPosition = ResultType.RT_PROPAREA_HIDDEN;
								}

								if (xStyle.equalsIgnoreCase("excel")) {
									style.xStyle = ResultType.RT_XSTYLE_EXCEL;
								} else {
									style.xStyle = ResultType.RT_XSTYLE_LABEL;
								}

								style.showYAxis = showAxisY.equalsIgnoreCase("true");

								// Size specs are accepted only when they end in "em"; otherwise
								// the style keeps its own initial value for that field.
								if (columnGap.endsWith("em")) {
									style.columnGap = columnGap;
								}

								if (groupSpace.endsWith("em")) {
									style.columnSpace = groupSpace;
								}

								if (format.length() > 0) {
									style.labelFormat = format.toUpperCase();
								}

								style.showLine = gridLines.equalsIgnoreCase("true");

								if (columnWidth != null
										&& columnWidth.length() > 0
										&& columnWidth.endsWith("em")) {
									style.columnWidth = columnWidth;
								}

								// An empty or missing direction leaves verticalLabels at its
								// initial value; otherwise only "y" turns it on.
								if (direction != null && direction.length() > 0) {
									style.verticalLabels = direction.equalsIgnoreCase("y");
								}
								return style;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Measuring uses the shared page painter, while drawing goes to chartPainter on the bitmap.
	 */
	private void drawValueLabels(BoxRect iRect) {
		// Only draw values when the label format contains "$VALUE".
		if (this.labelFormat == ResultType.RT_LABELFORMAT_VALUE) {
			FontSpec font = FontFactory.getInstance().getFont(8,
					AppUtil.fontScale(1.0, getZoom()));

			Painter p = AppContext.getPainter();
			for (int i = 1; i < groups.size(); i++) {
				ChartGroup group = groups.get(i);

				for (int k = 0; k < group.items.size(); k++) {
					ChartItem dataPoint = group.items.get(k);

					// A bar whose right edge reaches the plot's right edge gets no label; drawBars
					// applies the same rule, so labels appear only for drawn bars.
					if (dataPoint.barRect.x + dataPoint.barRect.width < plotArea.x
							+ plotArea.width) {
						// Draw data point value at top of the column.
						BoxRect itemRect = new BoxRect();
						itemRect.x = dataPoint.barRect.x;
						itemRect.y = plotArea.y;
						itemRect.width = dataPoint.barRect.width;
						// The label box spans from the plot top down to the bar top, so the label
						// can sit just above the bar.
						itemRect.height = dataPoint.barRect.y - plotArea.y;

						// Values are formatted with one decimal and a trailing ".0" is dropped:
						// 12.0 shows as "12", 12.5 as "12.5", and then the suffix is appended, as
						// in "12%".
						DecimalFormat df = new DecimalFormat("0.0");
						String xLabel;
						try {
							xLabel = df.format(dataPoint.value);
						} catch (IllegalArgumentException e) {
							xLabel = "NumberError";
							Log.e("ColumnChartView",
									"Can not foramt this double, numdata.num_ = "
											+ dataPoint.value);
						}

						// Drop a trailing ".0" from whole numbers.
						if (xLabel.endsWith(".0")) {
							xLabel = xLabel.replace(".0", "");
						}
						xLabel += labelSuffix;

						int xLabelW = p.measureWidth(font, xLabel);
						int xLabelH = font.size;

						if (showValues) {
							// The vertical path starts at the bar's right edge, half a font height
							// below the bar top, and runs upward by the label width plus the width
							// of "10"; Math.abs keeps the end point from going above y 0 as a
							// negative value.
							int xLabelHW = p.measureWidth(font, "10");
							// Draw the text rotated 90 degree.
							Path linePath = new Path();
							Paint paint = new Paint();
							paint.setColor(labelColor);
							paint.setTextSize(font.size);
							paint.setTextAlign(Paint.Align.CENTER);

							int lineStartX = dataPoint.barRect.x + this.columnWidth;
							int lineStartY = dataPoint.barRect.y + xLabelH / 2;
							linePath.moveTo(lineStartX, lineStartY);
							linePath.lineTo(lineStartX,
									Math.abs(lineStartY - xLabelW - xLabelHW));

							chartPainter.canvas.drawTextOnPath(xLabel,
									linePath, 0.0F, 0.0F, paint);
						} else {
							// Draw the text horizontally centered on the column.
							itemRect.x = (dataPoint.barRect.width - xLabelW) / 2
									+ dataPoint.barRect.x;
							itemRect.y = itemRect.y + itemRect.height - xLabelH;
							itemRect.width = xLabelW;
							itemRect.height = xLabelH;
							chartPainter.drawTextLine(xLabel, labelColor,
									itemRect, 50, 50, font, -1);
						}
					}
				}
			}
		}
	}

	/**
	 * Converts the em specs to pixels with the zoom-aware font scale. A bar width above 4em is
	 * clamped to 4em and one below 0.8em is raised to 0.8em, for example a "5em" spec ends up at
	 * the 4em width.
	 */
	private void computeSizes(BoxRect iBoundsRect) {
		ChartGroup group;
		int maxHeight;
		int labelHeight;

		double density = AppUtil.fontScale(1.0, getZoom());
		// the max width, default is 4 em;
		int columnWidthMax = (int) AppUtil.emToPixels("4em", density);
		// the min width , default is 0.8 em;
		int columnWidthMin = (int) AppUtil.emToPixels("0.8em", density);
		this.groupSpace = (int) AppUtil.emToPixels(this.groupSpaceSpec, density);
		this.columnGap = (int) AppUtil.emToPixels(this.columnGapSpec, density);

		this.columnWidth = (int) AppUtil.emToPixels(this.columnWidthSpec, density);
		if (this.columnWidth > columnWidthMax) {
			this.columnWidth = columnWidthMax;
		}
		if (this.columnWidth < columnWidthMin) {
			this.columnWidth = columnWidthMin;
		}

		// Measure the legend text size and width.
		FontSpec font = FontFactory.getInstance().getFont(8,
				AppUtil.fontScale(1.0, getZoom()));
		// A marker larger than the font is reduced to the font size minus 4; with marker 10 and
		// font size 8 it becomes 4.
		if (markerSize > font.size) {
			markerSize = font.size - 4;
		}
		legendWidth = markerSize;

		excelColumnWidth = legendWidth + padding * 2 + categoryWidth;
		// With 3 mappings, width 15 and gap 2, columnsTotalWidth is 3*15 + 2*2 = 49;
		// groupTotalWidth adds a scaled 4 pixels of margin.
		this.columnsTotalWidth = columnMappings.size()
				* this.columnWidth + (columnMappings.size() - 1)
				* this.columnGap;
		this.groupTotalWidth = this.columnsTotalWidth + AppUtil.scaleWidth(4);

		// A single series still gets a group at least 2em wide, so a lone thin bar does not make
		// the categories crowd together.
		if (this.columnMappings.size() == 1) {
			int minWidth = (int) AppUtil.emToPixels("2em", density);
			if (this.groupTotalWidth < minWidth) {
				this.groupTotalWidth = minWidth;
			}
		}
		this.groupWidth = this.groupTotalWidth;
		// Found the maximum label height.
		maxHeight = 0;
		// Labels are measured wrapped to groupWidth, and all groups then get the tallest label
		// height so the label row is even.
		for (int i = 0; i < groups.size(); i++) {
			group = groups.get(i);
			labelHeight = chartPainter.measureHeight(font, group.label,
					this.groupWidth, -1, null);
			group.labelRect.width = chartPainter.measureWidth(font,
					group.label);
			group.labelRect.height = labelHeight;
			if (labelHeight > maxHeight) {
				maxHeight = labelHeight;
			}
		}
		// Adjust the size and height to maximum.
		for (int i = 0; i < groups.size(); i++) {
			group = groups.get(i);
			group.labelRect.width = this.groupWidth;
			group.labelRect.height = maxHeight;
			// gridRect.width is added to without being reset first, one groupWidth per group
			// including the header.
			this.gridRect.width += this.groupWidth;
		}
		this.gridRect.height = maxHeight;

		// Compute the legend text size for each data point.
		int w = iBoundsRect.width - this.padding * 2 - markerSize;
		if (this.legendPosition != ResultType.RT_PROPAREA_HIDDEN) {
			group = groups.get(0);
			for (int j = 0; j < group.items.size(); j++) {
				ChartItem dataPoint = group.items.get(j);

				TextSize retSize = new TextSize();

				if (legendPosition == ResultType.RT_PROPAREA_BOTTOM
						|| legendPosition == ResultType.RT_PROPAREA_TOP) {
					retSize.height = chartPainter.measureHeight(font, dataPoint.text, w,
							-1, null);
					retSize.width = chartPainter.measureWidth(font, dataPoint.text);
				} else {
					retSize.height = chartPainter.measureHeight(font, dataPoint.text,
							categoryWidth, -1, null);
					retSize.width = chartPainter.measureWidth(font, dataPoint.text);
				}
				dataPoint.legendTextRect.width = retSize.width;
				dataPoint.legendTextRect.height = retSize.height;
				dataPoint.legendRect.width = this.padding * 2 + markerSize
						+ dataPoint.legendTextRect.width;
				dataPoint.legendRect.height = dataPoint.legendTextRect.height;
			}
		}
	}

	/**
	 * Load the color style from the configuration file.
	 */
	private void loadColorStyle(String name) {
		// Falls back to color class "A" when the named class is missing; with neither, all colors
		// stay unchanged.
		ColorStyle style;

		style = this.findColorStyle(name);
		if (style == null) {
			Log.e("ColumnChartView", "Parse color class failed, Class = "
					+ name);
			style = this.findColorStyle("A");
		}

		if (style != null) {
			this.bgImagePath = style.bgImage;
			this.bgColor = style.bgColor;
			this.labelColor = style.labelColor;
			this.groupLabelColor = style.nameColor;
			this.axisColor = style.lineColor;

			this.tooltipTextColor = style.popColor;
			this.tooltipBgColor = style.popBackColor;
			this.defaultTextColor = style.labelColorText;

			// The palette is replaced, not merged, so after this the bar colors come only from the
			// chosen class.
			this.colorEntries.clear();
			this.colorEntries.addAll(style.colors);
		}
	}

	/**
	 * Parses the config XML file on every call and returns the first "color" entry under
	 * colorclasses/columnchart whose class matches, ignoring case, or null.
	 */
	private ColorStyle findColorStyle(String name) {
		String xmlPath = "/data/sys/biconfig.xml";
		XmlNode root = XmlParser.parseFile(xmlPath, AppContext.getContext());
		if (root != null) {
			XmlNode colorClasses = root.getChild("colorclasses");
			if (colorClasses != null) {
				XmlNode columnChart = colorClasses.getChild("columnchart");
				if (columnChart != null) {
					ArrayList<XmlNode> colors = columnChart.getChildren("color");
					if (colors != null) {
						for (int i = 0; i < colors.size(); i++) {
							XmlNode colorClass = colors.get(i);
							String className = colorClass.getAttribute("class");
							if (className.equalsIgnoreCase(name)) {
								// Found the color style
								String bgColor = colorClass
										.getAttribute("backgroundcolor");
								String colorModel = colorClass
										.getAttribute("columncolors");
								String showbg = colorClass.getAttribute("backgroundimg");
								String namecolor = colorClass.getAttribute("namecolor");

								String labelcolor = colorClass.getAttribute("labelcolor");
								String linecolor = colorClass.getAttribute("linecolor");
								String popColor = colorClass.getAttribute("popcolor");
								String popBackColor = colorClass
										.getAttribute("popbackcolor");

								ColorStyle style = new ColorStyle();
								style.name = className;
								// the background color ,default is 0;
								style.bgColor = ColorUtil.parseColor(bgColor, 0, false);
								style.bgImage = showbg;
								// A background image path is kept only when a file exists at it.
								if (style.bgImage != null && style.bgImage.length() > 0) {
									File file = new File(style.bgImage);
									if (file != null && !file.exists()) {
										style.bgImage = "";
									}
								}

								if (popColor != null && popColor.length() > 0) {
									style.popColor = popColor;
								}

								if (popBackColor != null
										&& popBackColor.length() > 0) {
									style.popBackColor = popBackColor;
								}

								if (linecolor != null && linecolor.length() > 0) {
									style.lineColorText = linecolor;
								}

								style.lineColor = ColorUtil.parseColor(linecolor,
										ColorConst.DEFAULT_COLOR, false);
								style.nameColor = ColorUtil.parseColor(namecolor,
										ColorConst.DEFAULT_COLOR, false);
								// the x, y label color
								if (labelcolor != null && labelcolor.length() > 0) {
									style.labelColorText = labelcolor;
								}
								style.labelColor = ColorUtil.parseColor(labelcolor,
										ColorConst.DEFAULT_COLOR, false);

								if (labelcolor != null && labelcolor.length() > 0) {
									style.labelColorText = labelcolor;
								}
								// The column colors
								ArrayList<String> modelArray = AppUtil.split(colorModel, ';');
								if (modelArray != null) {
									for (int j = 0; j < modelArray.size(); j++) {
										String colorString = modelArray.get(j);
										ColorEntry colorEntry = new ColorEntry();
										colorEntry.color = ColorUtil.parseColor(colorString, 0, false);
										if (colorString != null
												&& colorString.length() > 0) {
											colorEntry.text = colorString;
										}
										style.colors.add(colorEntry);
									}
								}

								return style;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Compute the cell sizes for excel style.
	 */
	private void layoutExcelCells(BoxRect iRect) {
		// Totals are reset on every call and left at 0 outside excel style, so computeLayout's
		// topHeight is then 0.
		excelTotals.width = 0;
		excelTotals.height = 0;

		if (this.xStyle == ResultType.RT_XSTYLE_EXCEL) {
			FontSpec font = FontFactory.instance.getFont(8,
					AppUtil.fontScale(1.0, getZoom()));
			// The total width is summed up in the first row only.
			boolean firstRow = true;
			// For each series row, the height is the tallest cell text: the head cell wraps at
			// categoryWidth and value cells at groupWidth. The width is summed only in the first
			// row: excelColumnWidth, then groupTotalWidth plus groupSpace per data group.
			for (int i = 0; i < columnMappings.size(); i++) {
				int h = 0;
				for (int j = 0; j < groups.size(); j++) {
					ChartGroup group = groups.get(j);
					if (j == 0) {
						if (i >= 0 && i < group.items.size()) {
							ChartItem dataPoint = group.items.get(i);

							int re = chartPainter.measureHeight(font,
									dataPoint.text, categoryWidth, -1, null);
							if (re > h) {
								h = re;
							}
							if (firstRow) {
								this.excelTotals.width += excelColumnWidth;
							}
						}
					} else if (i >= 0 && i < group.items.size()) {
						ChartItem dataPoint = group.items.get(i);

						int re = chartPainter.measureHeight(font,
								dataPoint.text, groupWidth, -1, null);
						if (re > h) {
							h = re;
						}

						if (firstRow) {
							this.excelTotals.width += groupTotalWidth + groupSpace;
						}
					}
				}
				this.excelTotals.height += h;
				// Every cell in the row then gets that row height, and its width from the head or
				// value column.
				for (int j = 0; j < groups.size(); j++) {
					ChartGroup group = groups.get(j);
					if (i >= 0 && i < group.items.size()) {
						ChartItem dataPoint = group.items.get(i);
						if (j == 0) {
							// head column
							dataPoint.cellRect.width = excelColumnWidth;
							dataPoint.cellRect.height = h;
						} else {
							// middle column
							dataPoint.cellRect.width = groupWidth;
							dataPoint.cellRect.height = h;
						}
					}
				}
				firstRow = false;
			}
		}
	}

	// Parse the layout element inside biconfig.
	private void parseLayoutConfig(Element obj) {
		// Attributes of the layout element override the style class; an empty attribute leaves the
		// current value. parse calls this after loadLayoutStyle, so element values win.
		AttrMap attrMap = obj.getAttributes();

		String showTitle = attrMap.getString(502, "");
		if (showTitle.length() > 0) {
			this.showTitle = showTitle.equalsIgnoreCase("true");
		}

		String showSubTitle = attrMap.getString(511, "");
		if (showSubTitle.length() > 0) {
			this.showSubTitle = showSubTitle.equalsIgnoreCase("true");
		}

		String showXTitle = attrMap.getString(512, "");
		if (showXTitle.length() > 0) {
			this.showXTitle = showXTitle.equalsIgnoreCase("true");
		}

		String propArea = attrMap.getString(513, "");
		if (propArea.length() > 0) {
			if (propArea.equalsIgnoreCase("top")) {
				this.legendPosition = ResultType.RT_PROPAREA_TOP;
			} else if (propArea.equalsIgnoreCase("bottom")) {
				this.legendPosition = ResultType.RT_PROPAREA_BOTTOM;
			} else if (propArea.equalsIgnoreCase("right")) {
				this.legendPosition = ResultType.RT_PROPAREA_RIGHT;
			} else {
				this.legendPosition = ResultType.RT_PROPAREA_HIDDEN;
			}
		}

		String xStyle = attrMap.getString(514, "");
		if (xStyle.length() > 0) {
			if (xStyle.equalsIgnoreCase("excel")) {
				this.xStyle = ResultType.RT_XSTYLE_EXCEL;
			} else {
				this.xStyle = ResultType.RT_XSTYLE_LABEL;
			}
		}

		String showAxisY = attrMap.getString(515, "");
		if (showAxisY.length() > 0) {
			this.showYAxisLine = showAxisY.equalsIgnoreCase("true");
		}

		String groupSpace = attrMap.getString(516, "");
		if (groupSpace.length() > 0) {
			// default is 1em
			if (groupSpace.endsWith("em")) {
				this.groupSpaceSpec = groupSpace;
			} else {
				this.groupSpaceSpec = "1em";
			}
		}

		String colGap = attrMap.getString(523, "");
		if (colGap.length() > 0) {
			// default is 0em
			if (colGap.endsWith("em")) {
				this.columnGapSpec = colGap;
			} else {
				this.columnGapSpec = "0em";
			}
		}

		String colWidth = attrMap.getString(521, "");
		if (colWidth.length() > 0) {
			if (colWidth.endsWith("em")) {
				this.columnWidthSpec = colWidth;
			} else {
				this.columnWidthSpec = "1em";
			}
		}

		String fmt = attrMap.getString(517, "");
		if (fmt.length() > 0) {
			// The format is upper-cased before the test, so "$value %" becomes "$VALUE %" and
			// leaves the suffix " %". A format without "$VALUE" turns value labels off and clears
			// the suffix.
			fmt = fmt.toUpperCase();
			if (fmt.contains("$VALUE")) {
				this.labelFormat = ResultType.RT_LABELFORMAT_VALUE;

				this.labelSuffix = fmt.substring(6);
			} else {
				this.labelFormat = ResultType.RT_LABELFORMAT_NULL;
				this.labelSuffix = ""; // No suffix.
			}
		}

		String gridLines = attrMap.getString(518, "");
		if (gridLines.length() > 0) {
			this.showGridLines = gridLines.equalsIgnoreCase("true");
		}

		String showValues = attrMap.getString(525, "");
		if (showValues.length() > 0) {
			// showValues is turned on only by "y", not by "true".
			this.showValues = showValues.equalsIgnoreCase("y");
		}

		String yStyle = attrMap.getString(600, "");
		if (yStyle.length() > 0) {
			if (yStyle.equalsIgnoreCase("original")) {
				this.yStyle = ResultType.RT_YSTYLE_ORIGINAL;
			} else {
				this.yStyle = ResultType.RT_YSTYLE_NORMAL;
			}
		}
	}

	/**
	 * Calculate the size of the legend area.
	 * 
	 * @param iBoundsRect
	 *            - Total bounds of the chart content area.
	 */
	private void computeLegendSize(BoxRect iBoundsRect) {
		// Estimates the legend area so layoutChart can reserve it. For a top or bottom legend,
		// rows are counted by simulating wrap: with width 100 and three items 40 wide including
		// gap and 12 high, the first two fit in row 1 and the third wraps, giving a height of 24.
		ChartGroup group;
		ChartItem dataPoint;

		if (this.legendPosition == ResultType.RT_PROPAREA_TOP
				|| this.legendPosition == ResultType.RT_PROPAREA_BOTTOM) {
			boolean newRow = true;
			int rowWidth = 0;
			int rowYCoord = 0;
			group = groups.get(0);
			for (int k = 0; k < group.items.size(); k++) {
				dataPoint = group.items.get(k);
				int itemWidth = dataPoint.legendRect.width + legendGap;
				rowWidth += itemWidth;

				// datapoint out of a line
				if (rowWidth >= iBoundsRect.width) {
					rowYCoord += dataPoint.legendRect.height;
					if (itemWidth >= iBoundsRect.width) {
						newRow = true;
						rowWidth = itemWidth;
					} else {
						rowWidth = itemWidth;
					}
				} else if (newRow) {
					rowYCoord += dataPoint.legendRect.height;
					newRow = false;
				}
			}
			legendRect.width = iBoundsRect.width;
			legendRect.height = rowYCoord;
		} else if (this.legendPosition == ResultType.RT_PROPAREA_RIGHT) {
			// A right legend is one column: the height sums each item plus 2 spacings, and the
			// width is the widest item.
			int columnWidth = 0;
			int columnHeight = 0;
			// Get the first group only for color mapping.
			group = groups.get(0);
			for (int j = 0; j < group.items.size(); j++) {
				dataPoint = group.items.get(j);
				columnHeight += dataPoint.legendRect.height + spacing * 2;
				columnWidth = Math.max(columnWidth, dataPoint.legendRect.width);
			}

			legendRect.width = columnWidth;
			legendRect.height = columnHeight;
		} else // Hidden legend position.
		{
			legendRect.width = 0;
			legendRect.height = 0;
		}
	}

	/**
	 * Parse the color element inside biconfig.
	 */
	private void parseColorConfig(Element colorConfig) {
		// Attributes of the color element override the color class; empty attributes leave current
		// values. parse calls this after loadColorStyle.
		AttrMap attrMap = colorConfig.getAttributes();

		String bgColor = attrMap.getString(505, "");
		if (bgColor.length() > 0) {
			this.bgColor = ColorUtil.parseColor(bgColor, 0, true);
		}

		String bgImgPath = attrMap.getString(506, "");
		if (bgImgPath != null && bgImgPath.length() > 0) {
			this.bgImagePath = resolveUrl(bgImgPath, "");
			File file = new File(this.bgImagePath);
			if (!file.exists()) {
				this.bgImagePath = "";
			}
		}

		// A background color given without an image clears any image from the class, so the color
		// is used.
		if (bgColor.length() > 0 && bgImgPath.length() <= 0) {
			this.bgImagePath = "";
		}

		String groupLabelColor = attrMap.getString(507, "");
		if (groupLabelColor.length() > 0) {
			this.groupLabelColor = ColorUtil.parseColor(groupLabelColor,
					ColorConst.DEFAULT_COLOR, false);
		}

		String labelColor = attrMap.getString(508, "");
		if (labelColor.length() > 0) {
			// defaultTextColor keeps the given text unless it parses to DEFAULT_COLOR, in which
			// case it becomes "#000000".
			this.labelColor = ColorUtil.parseColor(labelColor, ColorConst.DEFAULT_COLOR, false);
			this.defaultTextColor = labelColor;
			if (this.labelColor == ColorConst.DEFAULT_COLOR) {
				this.defaultTextColor = "#000000";
			}
		}

		String tooltipTextColor = attrMap.getString(510, "");
		if (tooltipTextColor.length() > 0) {
			if (ColorUtil.isColor(tooltipTextColor)) {
				// A "transparent" or invalid tooltip text color becomes black, and an invalid
				// tooltip background becomes white.
				if ("transparent".equalsIgnoreCase(tooltipTextColor))
					this.tooltipTextColor = "black";
				else
					this.tooltipTextColor = tooltipTextColor;
			} else {
				this.tooltipTextColor = "black";
			}
		}

		String tooltipBgColor = attrMap.getString(522, "");
		if (tooltipBgColor.length() > 0) {
			if (ColorUtil.isColor(tooltipBgColor)) {
				this.tooltipBgColor = tooltipBgColor;
			} else {
				this.tooltipBgColor = "white";
			}
		}

		String axisColor = attrMap.getString(524, "");
		if (axisColor.length() > 0) {
			this.axisColor = ColorUtil.parseColor(axisColor, ColorConst.DEFAULT_COLOR, false);
		}

		String plotColors = attrMap.getString(519, "");
		if (plotColors.length() > 0) {
			// Test if the plot color format is right.
			ArrayList<String> colorList = AppUtil.split(plotColors, ';');
			if (colorList != null && colorList.size() > 0) {
				boolean wrongFormat = false;
				for (int i = 0; i < colorList.size(); i++) {
					// Any entry that parses to 0 counts as wrong; then the whole list is discarded
					// and a fixed five-color palette is used instead.
					if (ColorUtil.parseColor(colorList.get(i), 0, false) == 0) {
						wrongFormat = true;
						break;
					}
				}

				if (wrongFormat) {
					colorEntries.clear(); // Clear original settings.

					// Default colors
					colorList = AppUtil.split("#efddd9;#dfc3c0;#c1a8a4;#b1928f;#a07b73", ';');
					if (colorList != null) {
						for (int i = 0; i < colorList.size(); i++) {
							String color = colorList.get(i);
							ColorEntry colorObject = new ColorEntry();
							colorObject.color = ColorUtil.parseColor(color, 0, false);
							if (color != null && color.length() > 0) {
								colorObject.text = color;
							}
							colorEntries.add(colorObject);
						}
					}
					return;
				}
				// The color format is right
				colorEntries.clear(); // Clear original setting.

				// With a valid list, the palette is replaced by exactly those colors in order.
				for (int i = 0; i < colorList.size(); i++) {
					String color = colorList.get(i);
					int clr = ColorUtil.parseColor(color, 0, false);
					if (color != null && color.length() > 0 && clr != 0) {
						ColorEntry colorObject = new ColorEntry();
						colorObject.color = clr;
						colorObject.text = color;
						colorEntries.add(colorObject);
					}
				}
				return;
			}
		}
	}

	/**
	 * Compute the position of every legend item.
	 */
	private void layoutLegend(BoxRect iBoundsRect) {
		// For a top or bottom legend, the row of all items plus gaps is centered when it fits:
		// with width 300 and a row of 200, it starts at x 50. The x positions are not offset by
		// the bounds' x.
		ChartGroup group;
		ChartItem dataPoint;
		int i = 0;
		int x;
		int y;
		int totalRow;

		if (this.legendPosition == ResultType.RT_PROPAREA_TOP
				|| this.legendPosition == ResultType.RT_PROPAREA_BOTTOM) {
			totalRow = 0;
			group = groups.get(0);
			for (int k = 0; k < group.items.size(); k++) {
				totalRow += group.items.get(k).legendRect.width;
			}

			int rowWidth = (group.items.size() - 1) * this.legendGap + totalRow;
			if (rowWidth <= iBoundsRect.width) {
				// Center the single row.
				x = (iBoundsRect.width - rowWidth) / 2;
				y = iBoundsRect.y;
				for (; i < group.items.size(); i++) {
					dataPoint = group.items.get(i);
					dataPoint.legendRect.x = x;
					dataPoint.legendRect.y = y;

					// marker box
					dataPoint.markerRect.x = dataPoint.legendRect.x + this.padding;
					dataPoint.markerRect.width = this.legendWidth;
					dataPoint.markerRect.height = this.markerSize;
					// The marker is vertically centered in the legend box, and the text begins
					// after the marker and two paddings.
					dataPoint.markerRect.y = dataPoint.legendRect.y
							+ (dataPoint.legendRect.height - this.markerSize) / 2;

					// text
					dataPoint.legendTextRect.x = dataPoint.legendRect.x + this.legendWidth + this.padding * 2;
					dataPoint.legendTextRect.y = dataPoint.legendRect.y;
					x = dataPoint.legendRect.width + this.legendGap + x;
				}
			} else {
				// When the row is too wide, items flow left to right from legendGap. An item whose
				// end passes the width is moved to a new row at legendGap, one previous-item
				// height lower.
				x = this.legendGap;
				y = iBoundsRect.y;
				for (; i < group.items.size(); i++) {
					dataPoint = group.items.get(i);
					dataPoint.legendRect.x = x;
					dataPoint.legendRect.y = y;

					// marker box
					dataPoint.markerRect.x = dataPoint.legendRect.x + this.padding;
					dataPoint.markerRect.y = dataPoint.legendRect.y;
					dataPoint.markerRect.width = this.legendWidth;
					dataPoint.markerRect.height = this.markerSize;
					dataPoint.markerRect.y = dataPoint.legendRect.y
							+ (dataPoint.legendRect.height - this.markerSize) / 2;

					// text
					dataPoint.legendTextRect.x = dataPoint.legendRect.x + this.legendWidth + this.padding * 2;
					dataPoint.legendTextRect.y = dataPoint.legendRect.y;
					x += dataPoint.legendRect.width + this.legendGap;
					if (x > iBoundsRect.width) {
						// Wrap the item to a new row.
						int left = this.legendGap;
						if (i == 0) {
							y = iBoundsRect.y;
						} else {
							y = group.items.get(i - 1).legendRect.height + y;
						}

						dataPoint.legendRect.x = left;
						dataPoint.legendRect.y = y;
						// marker box
						dataPoint.markerRect.x = dataPoint.legendRect.x + this.padding;
						dataPoint.markerRect.y = dataPoint.legendRect.y;
						dataPoint.markerRect.width = this.legendWidth;
						dataPoint.markerRect.height = this.markerSize;
						dataPoint.markerRect.y = dataPoint.legendRect.y
								+ (dataPoint.legendRect.height - this.markerSize) / 2;

						// text
						dataPoint.legendTextRect.x = dataPoint.legendRect.x + this.padding * 2
								+ this.legendWidth;
						dataPoint.legendTextRect.y = dataPoint.legendRect.y;
						x = dataPoint.legendRect.width + this.legendGap + left;
					}
				}
			}
		} else if (this.legendPosition == ResultType.RT_PROPAREA_RIGHT) {
			totalRow = 0;
			group = groups.get(0);
			for (int k = 0; k < group.items.size(); k++) {
				totalRow += group.items.get(k).legendRect.height + this.spacing * 2;
			}

			// Center the legend column vertically.
			x = iBoundsRect.x;
			// A right legend is centered vertically in its area. Each step down is the item height
			// plus one spacing, while the centering total uses two spacings per item.
			y = (iBoundsRect.height - totalRow) / 2 + iBoundsRect.y;
			for (; i < group.items.size(); i++) {
				dataPoint = group.items.get(i);
				dataPoint.legendRect.x = x;
				dataPoint.legendRect.y = y;

				// marker box
				dataPoint.markerRect.x = dataPoint.legendRect.x + this.padding;
				dataPoint.markerRect.y = dataPoint.legendRect.y;
				dataPoint.markerRect.width = this.legendWidth;
				dataPoint.markerRect.height = this.markerSize;
				dataPoint.markerRect.y = dataPoint.legendRect.y
						+ (dataPoint.legendRect.height - this.markerSize) / 2;

				// text
				dataPoint.legendTextRect.x = dataPoint.legendRect.x + this.legendWidth + this.padding * 2;
				dataPoint.legendTextRect.y = dataPoint.legendRect.y;
				y = dataPoint.legendRect.height + this.spacing + y;
			}
		}
	}

	/**
	 * Draw the background color or image of the chart.
	 */
	private void drawBackground(BoxRect iRect) {
		// Fills the whole bitmap, not just the given rect. An image is drawn stretched to the
		// bitmap over an optional bgFillColor fill.
		prepareBackground();
		BoxRect fullRect = new BoxRect(0, 0, chartPainter.width, chartPainter.height);
		if (bgImagePath.length() > 0) {
			if (bgFillEnabled) {
				chartPainter.drawRect(fullRect, bgFillColor, 0, -1.0, Paint.Style.FILL);
			}
			Drawable drawable = DrawableCache.getInstance().getDrawable(bgImagePath, HtmlPage.getContext());
			if (drawable != null) {
				drawable.setBounds(fullRect.x, fullRect.y, fullRect.right(), fullRect.bottom());
				drawable.draw(chartPainter.canvas);
			}
		} else if (bgColor == 0) {
			// With no color and no image, the bitmap is filled with a fixed color. When
			// bgFillEnabled is set, bgColor becomes -1, which later makes drawChart copy the
			// bitmap to the screen.
			if (bgFillEnabled) {
				chartPainter.drawRect(fullRect, Color.rgb(252, 0, 255), 0, 0.0, Paint.Style.FILL);
				bgColor = -1;
			} else {
				chartPainter.drawRect(fullRect, Color.rgb(252, 0, 255), 0, 0.0, Paint.Style.FILL);
			}
		} else {
			chartPainter.drawRect(fullRect, bgColor, 0, -1.0, Paint.Style.FILL);
		}
	}

	private void drawTitle(BoxRect titleRect) {
		if (this.showTitle) {
			chartPainter.drawText(titleText, titleColor, titleRect, 50,
					50, this.titleFont, -1, null);
		}
	}

	private void drawSubTitle(BoxRect headerRect) {
		if (this.showSubTitle) {
			chartPainter.drawText(subTitleText, subTitleColor, headerRect,
					50, 50, this.subTitleFont, -1, null);
		}
	}

	/**
	 * Draw the X title vertically centered in its rectangle.
	 * 
	 * @param iHeader
	 */
	private void drawXTitle(BoxRect iHeader) {
		// The title is measured at the box width and moved down so it sits vertically centered in
		// its box.
		if (this.showXTitle) {
			BoxRect headerRect = new BoxRect(iHeader);
			headerRect.height = chartPainter.measureHeight(xTitleFont, xTitleText,
					iHeader.width, -1, null);
			headerRect.y = iHeader.y + (iHeader.height - headerRect.height) / 2;

			chartPainter.drawText(xTitleText, xTitleColor, headerRect,
					50, 50, xTitleFont, -1, null);
		}
	}

	// Draw the group labels below the bars.
	private void drawCategoryLabels(BoxRect iRect) {
		// Labels of data groups are drawn in the boxes set by layoutBars and computeSizes; a label
		// that would pass the right edge of the area is skipped.
		FontSpec font = FontFactory.instance.getFont(8,
				AppUtil.fontScale(1.0, getZoom()));
		for (int i = 1; i < groups.size(); i++) {
			ChartGroup group = groups.get(i);
			if (group.labelRect.x + group.labelRect.width <= iRect.x
					+ iRect.width) {
				chartPainter.drawText(group.label, groupLabelColor,
						group.labelRect, 50, 50, font, -1, null);
			}
		}
	}

	/**
	 * Draw the legend texts and color markers.
	 * 
	 * @param legendArea
	 *            - Rectangle for the legend.
	 */
	private void drawLegend(BoxRect legendArea) {
		FontSpec font = FontFactory.instance.getFont(8,
				AppUtil.fontScale(1.0, getZoom()));
		// Legend entries come from the header group 0. Entry j takes palette color j; outside
		// preview mode, entries past the palette cycle from its start, so with 5 colors, entries 5
		// and 6 take colors 0 and 1. With an empty palette they take DEFAULT_COLOR.
		if (this.legendPosition != ResultType.RT_PROPAREA_HIDDEN) {
			// Get the first group only for color adjustment.
			ChartGroup group = this.groups.get(0);
			int colorIndex = 0;
			for (int j = 0; j < group.items.size(); j++) {
				ChartItem dataPoint = group.items.get(j);

				chartPainter.drawText(dataPoint.text, labelColor,
						dataPoint.legendTextRect, 50, 50, font, -1, null);

				// Select the right fill color for the column.
				if (j >= 0 && j < colorEntries.size()) {
					dataPoint.color = colorEntries.get(j).color;
				} else if (!previewMode) {
					if (colorIndex >= 0 && colorIndex < colorEntries.size()) {
						dataPoint.color = colorEntries.get(colorIndex).color;
						colorIndex++;
						if (colorIndex >= colorEntries.size()) {
							colorIndex = 0; // Reset color index
						}
					} else {
						dataPoint.color = ColorConst.DEFAULT_COLOR;
					}
				}
				// draw the marker in legend
				chartPainter.drawRect(dataPoint.markerRect, dataPoint.color, 0, -1.0,
						Paint.Style.FILL);
			}
		}
	}

	/**
	 * Draw bar rectangles on the chart area.
	 * 
	 * @param iBarRect
	 *            - Rectangle for the bars.
	 */
	private void drawBars(BoxRect iBarRect) {
		// Bars whose right edge reaches the plot's right edge are not drawn; with a strict
		// comparison, a bar ending exactly on the edge is also skipped.
		for (int i = 1; i < groups.size(); i++) {
			ChartGroup group = groups.get(i);
			for (int j = 0; j < group.items.size(); j++) {
				ChartItem dataPoint = group.items.get(j);

				if (dataPoint.barRect.x + dataPoint.barRect.width < plotArea.x
						+ plotArea.width) {
					chartPainter.drawRect(dataPoint.barRect, dataPoint.color,
							0, -1.0, Paint.Style.FILL);
				}
			}
		}
	}

	/**
	 * Compute the cell positions of the excel style table.
	 */
	private void layoutExcelGrid(BoxRect excelRect) {
		// Places the excel cells row by row. Within a row, x advances by the cell width plus
		// groupSpace, and after the last group it returns to the left edge and y moves down by the
		// row height.
		if (this.xStyle == ResultType.RT_XSTYLE_EXCEL) {
			int offsetX = excelRect.x;
			int offsetY = excelRect.y;
			for (int i = 0; i < columnMappings.size(); i++) {
				for (int j = 0; j < groups.size(); j++) {
					ChartGroup group = groups.get(j);
					if (j == 0) {
						if (i >= 0 && i < group.items.size()) {
							ChartItem dataPoint = group.items.get(i);

							// the head column
							dataPoint.legendRect.width = dataPoint.cellRect.width;
							dataPoint.legendRect.height = dataPoint.cellRect.height;
							dataPoint.legendRect.x = offsetX;
							dataPoint.legendRect.y = offsetY;

							// marker box
							dataPoint.markerRect.x = this.padding + offsetX;
							dataPoint.markerRect.width = this.markerSize;
							dataPoint.markerRect.height = this.markerSize;
							dataPoint.markerRect.y = dataPoint.legendRect.y
									+ (dataPoint.cellRect.height - dataPoint.markerRect.height) / 2;

							dataPoint.cellRect.x = offsetX;
							dataPoint.cellRect.y = offsetY;

							offsetX += dataPoint.cellRect.width + this.groupSpace;
						}
					} else if (i >= 0 && i < group.items.size()) {
						ChartItem dataPoint = group.items.get(i);
						dataPoint.legendRect.width = this.legendWidth + this.padding
								* 2 + dataPoint.cellRect.width;
						dataPoint.legendRect.height = dataPoint.cellRect.height;
						dataPoint.legendRect.x = offsetX;
						dataPoint.legendRect.y = offsetY;

						// marker box
						dataPoint.markerRect.x = this.padding + offsetX;
						dataPoint.markerRect.y = dataPoint.legendRect.y
								+ (dataPoint.cellRect.height - dataPoint.markerRect.height) / 2;
						dataPoint.markerRect.width = this.markerSize;
						dataPoint.markerRect.height = this.markerSize;

						dataPoint.cellRect.x = offsetX;
						dataPoint.cellRect.y = offsetY;

						offsetX += this.groupWidth + this.groupSpace;
						if (j == groups.size() - 1) {
							offsetY += dataPoint.cellRect.height;
							offsetX = excelRect.x;
						}
					}
				}
			}
		}
	}

	private int measureSize() {
		// Find out the right size of view, that may be specified by template
		// or theme.
		int iViewSize = AppUtil.screenWidth();
		// Uses a cached width for the screen width when there is one, otherwise the full screen
		// width.
		int realSize = this.sizeCache.getWidth(iViewSize, -1);

		return (realSize <= 0 ? iViewSize : realSize);
	}

	private void copyFromParent() {
		// access attributes of parent column chart
		HtmlPage page = this.getPage();
		if (page != null && page.previewSource != null) {
			// The parent chart is found through page.previewSource and cast to this class. Lists
			// and rectangles such as groups, colorEntries, legendRect, gridRect and excelTotals
			// are shared, not copied, so the preview's layout rewrites positions stored in the
			// parent's items.
			ColumnChartView parentView = (ColumnChartView) page.previewSource;

			this.groups = parentView.groups;
			this.bgColor = parentView.bgColor;
			this.bgImagePath = parentView.bgImagePath;
			this.legendPosition = parentView.legendPosition;
			this.xStyle = parentView.xStyle;
			this.showYAxisLine = parentView.showYAxisLine;
			this.groupSpaceSpec = parentView.groupSpaceSpec;
			this.showGridLines = parentView.showGridLines;
			this.labelSuffix = parentView.labelSuffix;
			this.groupLabelColor = parentView.groupLabelColor;
			this.labelColor = parentView.labelColor;
			this.defaultTextColor = parentView.defaultTextColor;
			this.tooltipTextColor = parentView.tooltipTextColor;

			this.showTitle = parentView.showTitle;
			this.titleText = parentView.titleText;
			this.titleFont = parentView.titleFont;
			this.titleColor = parentView.titleColor;
			this.showSubTitle = parentView.showSubTitle;
			this.subTitleText = parentView.subTitleText;
			this.subTitleFont = parentView.subTitleFont;
			this.subTitleColor = parentView.subTitleColor;
			this.showXTitle = parentView.showXTitle;
			this.xTitleText = parentView.xTitleText;
			this.xTitleFont = parentView.xTitleFont;
			this.xTitleColor = parentView.xTitleColor;
			this.measuredSize = parentView.measuredSize;
			this.columnWidth = parentView.columnWidth;

			this.axisColor = parentView.axisColor;

			this.maxValue = parentView.maxValue;
			this.minValue = parentView.minValue;
			this.categoryWidth = parentView.categoryWidth;
			this.groupWidth = parentView.groupWidth;
			this.excelTotals = parentView.excelTotals;
			this.columnMappings = parentView.columnMappings;
			this.groupSpace = parentView.groupSpace;
			this.labelIndex = parentView.labelIndex;
			this.columnGap = parentView.columnGap;
			this.columnGapSpec = parentView.columnGapSpec;
			this.labelFormat = parentView.labelFormat;
			this.labelSuffix = parentView.labelSuffix;
			this.columnWidthSpec = parentView.columnWidthSpec;
			this.tooltipBgColor = parentView.tooltipBgColor;

			this.selectedGroupIndex = parentView.selectedGroupIndex;
			this.selectedItemIndex = parentView.selectedItemIndex;
			// ownerPage is the parent's page; onTouchUp opens "javascript:" links through it.
			this.ownerPage = parentView.getPage();

			this.showValues = parentView.showValues;

			this.colorEntries = parentView.colorEntries;
			this.groupTotalWidth = parentView.groupTotalWidth;
			this.columnsTotalWidth = parentView.columnsTotalWidth;
			this.excelColumnWidth = parentView.excelColumnWidth;
			this.legendWidth = parentView.legendWidth;
			this.legendRect = parentView.legendRect;
			this.gridRect = parentView.gridRect;
			this.xTitleWidth = parentView.xTitleWidth;
			this.yStyle = parentView.yStyle;
		}
	}

	@Override
	public int measure(int mode, Context context) {
		int result;
		// Mode 0 returns the width from measureSize and mode 1 the height; any other mode returns
		// 0.
		switch (mode) {
		case 0:
			// Measure the real view width used to render this chart.
			this.cachedSize = measureSize();
			result = this.cachedSize;
			break;
		case 1: {
			int screenHeight = AppUtil.screenHeight();
			// The height uses a cached value when one exists, otherwise the screen height minus
			// the title bar when it is shown, otherwise the full screen height.
			int preHeight = this.sizeCache.getHeight(screenHeight, -1);
			if (preHeight > 0) {
				this.measuredSize = preHeight;
				result = this.measuredSize;
			} else if (AppConfig.getInstance().showTitleBar) {
				this.measuredSize = screenHeight - AppConfig.getInstance().titleBarHeight;
				result = this.measuredSize;
			} else {
				this.measuredSize = screenHeight;
				result = this.measuredSize;
			}
			break;
		}
		default:
			result = 0;
			break;
		}
		return result;
	}

	@Override
	public void paint(Painter paint, BoxRect clip, Context context,
			LayoutListener listener) {
		// chartRect is reset to the clip on every paint; in preview the first paint then replaces
		// its size through computeLayout.
		chartRect.set(clip);

		if (previewMode) {
			if (groups.size() > 1) {
				this.scrollArea.set(clip);

				// layoutDone is set before the bitmap is built, so layout runs once even if
				// building it fails.
				if (this.layoutDone == false) {
					// Layout the chart if not present.
					layoutDone = true;
					// A preview without background gets DEFAULT_BACKGROUND so drawChart-style
					// copying has a color behind the bars.
					if (this.bgColor == 0 && this.bgImagePath.length() <= 0) {
						// Set a default back color if not set.
						this.bgColor = ColorConst.DEFAULT_BACKGROUND;
					}

					// Compute the chart size first.
					this.computeLayout();

					// Create the back bitmap.
					this.initBitmap(chartRect);

					// Initialize the scrolling offset to top left corner.
					this.scrollOffset.x = 0;
					this.scrollOffset.y = 0;
				}

				// Draw the selection highlights to bitmap buffer.
				this.paintSelection();

				// The source window is the clip's size at scrollOffset inside the bitmap;
				// onTouchMove keeps that window inside the bitmap.
				dirtyRect.set(scrollOffset.x, scrollOffset.y, scrollOffset.x
						+ clip.width, scrollOffset.y + clip.height);
				viewRect.set(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height);

				// Draw the visible part of the bitmap.
				paint.drawBitmap(chartBitmap, dirtyRect, viewRect);
			}
		} else if (this.dataType == ResultType.RT_USEHTTPDATA) {
			// While HTTP data is pending, a background fill and a 16-pixel wait image, shrunk to
			// the clip if needed, are drawn instead of the chart.
			BoxRect imageRect = new BoxRect();
			// Draw the loading image to page
			imageRect.width = AppUtil.scaleWidth(16);
			imageRect.height = AppUtil.scaleHeight(16);
			if (imageRect.width > clip.width) {
				imageRect.width = clip.width;
			}
			if (imageRect.height > clip.height) {
				imageRect.height = clip.height;
			}
			// Draw background
			paint.drawRect(clip, ColorConst.DEFAULT_BACKGROUND, 0, -1.0, Paint.Style.FILL);
			imageRect.x = clip.x;
			imageRect.y = clip.y;
			Drawable d = DrawableCache.getInstance().getDrawable(ImageKeys.SYSTEM_IMAGE_WAIT,
					HtmlPage.getContext());
			if (d != null) {
				paint.drawDrawable(d, paint.getCanvas(), imageRect, this);
			}
		} else if (groups.size() > 1) {
			// In normal mode the bitmap is built at the size of the first clip and reused for
			// later paints.
			if (layoutDone == false) {
				layoutDone = true;
				this.initBitmap(clip);
			}
			this.drawChart(paint, clip);
		}
	}

	@Override
	public void parse(HtmlNode iNode, Context context) {
		super.parse(iNode, context);
		Element objs = this.rootElement;
		// Attribute 520 marks the preview instance, which takes all state from the parent and
		// parses no children.
		previewMode = objs.getAttributes().getBoolean(520, false);

		if (previewMode) {
			// copy all attributes from the parent chart
			this.copyFromParent();
		} else {
			// Get all children of the chart tag.
			int count = objs.childCount();
			if (count > 0) {
				// Parse all parts of the chart.
				for (int i = 0; i < count; i++) {
					Element node = objs.getChild(i);
					if (node != null) {
						String tagName = node.getTagName();
						// Children are handled in document order. For biconfig, the named layout
						// and color classes load first and its layout and color children override
						// them afterwards.
						if (tagName.equalsIgnoreCase("source")) {
							this.parseSource(node);
						} else if (tagName.equalsIgnoreCase("title")) {
							this.parseTitle(node);
						} else if (tagName.equalsIgnoreCase("data")) {
							this.parseDataElement(node);
						} else if (tagName.equalsIgnoreCase("biconfig")) {
							AttrMap attrMap = node.getAttributes();

							// Found layout class name for this chart.
							this.layoutName = attrMap.getString(500, "");
							this.loadLayoutStyle(this.layoutName);

							// Found color class name for this chart.
							this.colorName = attrMap.getString(501, "");
							this.loadColorStyle(this.colorName);

							// Parse all children of the biconfig element.
							int bCount = node.childCount();
							for (int j = 0; j < bCount; j++) {
								Element child = node.getChild(j);
								if (child != null) {
									String childName = child.getTagName();
									if (childName.equalsIgnoreCase("layout")) {
										this.parseLayoutConfig(child);
									} else if (childName.equalsIgnoreCase("color")) {
										this.parseColorConfig(child);
									}
								}
							}
						}
					}
				}

				// When show excel ,the show legend is none;
				if (this.xStyle == ResultType.RT_XSTYLE_EXCEL) {
					this.legendPosition = ResultType.RT_PROPAREA_HIDDEN;
				}
				if (showXTitle && (xTitleText == null || xTitleText.length() <= 0)) {
					showXTitle = false;
				}
				if (showSubTitle && (subTitleText == null || subTitleText.length() <= 0)) {
					showSubTitle = false;
				}
				if (columnMappings.size() == 1) {
					this.columnGap = 0;
					this.columnGapSpec = "0em";
				}

				// Local data is parsed synchronously here. HTTP data is posted as a download task
				// with this view as listener, so parsing happens later in onDataReceived.
				if (dataType == ResultType.RT_USELOCALDATA) {
					// Load sample data from a local file.
					this.parseData(LocalDataLoader.load(dataPath, context));
				} else if (dataType == ResultType.RT_USEHTTPDATA) {
					// request the data from the server
					HtmlPage page = this.getPage();
					if (page != null) {
						DownloadTask task = new DownloadTask(page.appId, 9);
						task.params.put("appid", page.appId);
						task.params.put("url", dataPath);
						// The download task uses method 3 and cache mode 0, carries the page's
						// charset when set, and is tagged with the page's request tag; it is
						// posted on channel 3.
						task.method = 3;

						if (page.charset.length() > 0) {
							task.params.put("charset", page.charset);
						}
						task.cacheMode = 0;
						task.page = page;
						task.listener = this;
						task.tag = page.requestTag;
						ComponentRegistry.getInstance().post(3, task, context);
					}
				} else if (dataType == ResultType.RT_ERROR) {
					// Do nothing if any error occurrences.
				}
			}
		}
	}

	@Override
	public void onDataReceived(byte[] data, int reqStatus, int errorCode, String info) {
		// Parses the bytes whatever reqStatus and errorCode say, then asks for a relayout and
		// repaint.
		parseData(data);
		// Request a re-layout and redraw of this chart.
		DataRequest dataRequest = new DataRequest();
		dataRequest.relayout = true;
		dataRequest.repaint = true;

		this.requestLayout(dataRequest);

		// Setting dataType to RT_USELOCALDATA makes paint leave the waiting-image branch and draw
		// the chart.
		this.dataType = ResultType.RT_USELOCALDATA;
	}

	/**
	 * Only the preview reacts, and the event is always reported as handled. Touch points are
	 * converted to bitmap coordinates by adding scrollOffset before hit testing.
	 */
	@Override
	public boolean onTouchDown(TouchDownEvent e) {
		if (previewMode) {
			super.setTouched(true);

			touchActive = true;
			scrollMoved = false;
			touchDownPoint.x = e.x;
			touchDownPoint.y = e.y;
			touchLastPoint.x = e.x;
			touchLastPoint.y = e.y;

			int x = scrollOffset.x + e.x;
			int y = scrollOffset.y + e.y;

			for (int i = 1; i < groups.size(); i++) {
				ChartGroup group = groups.get(i);
				if (group.bounds.contains(x, y)) {
					// Remove the old press highlight while click on a new data
					// point or a new group.
					if (this.pressedGroupIndex >= 1
							&& this.pressedGroupIndex < this.groups.size()) {
						ChartGroup oldGroup = this.groups.get(this.pressedGroupIndex);
						if (this.pressedItemIndex >= 0
								&& this.pressedItemIndex < oldGroup.items.size()) {
							oldGroup.items.get(this.pressedItemIndex).pressed = false;
						}
					}

					this.pressedGroupIndex = i;
					this.pressedItemIndex = -1;
					// pressedItemIndex is the last bar in the group containing the point, or -1
					// when the touch hits the group outside any bar.
					for (int k = 0; k < group.items.size(); k++) {
						if (group.items.get(k).barRect.contains(x, y)) {
							this.pressedItemIndex = k;
						}
					}

					updateHighlight();
					drawHighlight();
				}
			}
		}

		return true;
	}

	@Override
	public boolean onTouchMove(TouchMoveEvent e) {
		boolean isScrolling = false;

		// Scrolls only while a preview touch is active. Each axis moves only after 5 pixels, and
		// touchDownPoint is reset then, so later moves count from there.
		if (this.touchActive && previewMode) {
			int distanceX = this.touchDownPoint.x - e.x;
			int distanceY = this.touchDownPoint.y - e.y;

			// Move chart while the X coord moved more than 5 pixels.
			if (Math.abs(distanceX) >= 5) {
				this.touchDownPoint.x = e.x;
				this.scrollMoved = true;

				this.scrollOffset.x += distanceX;
				// The offset is capped at the bitmap size minus the visible size: a chartWidth of
				// 800 and a scrollArea width of 320 allow offsets from 0 to 480.
				if (this.scrollOffset.x + this.scrollArea.width > this.chartWidth) {
					this.scrollOffset.x = this.chartWidth - this.scrollArea.width; // Limit maximum
				}
				if (this.scrollOffset.x <= 0) {
					this.scrollOffset.x = 0; // Limit minimum
				}
			}

			// Move chart while the Y coord moved more than 5 pixels.
			if (Math.abs(distanceY) >= 5) {
				this.touchDownPoint.y = e.y;
				this.scrollMoved = true;

				this.scrollOffset.y += distanceY;
				if (this.scrollOffset.y + this.scrollArea.height > this.chartHeight) {
					this.scrollOffset.y = this.chartHeight - this.scrollArea.height; // Limit maximum
				}
				if (this.scrollOffset.y <= 0) {
					this.scrollOffset.y = 0; // Limit minimum
				}
			}

			this.drawHighlight();
			isScrolling = this.scrollMoved;
		}

		return (isScrolling);
	}

	@Override
	public boolean onTouchUp(TouchUpEvent e) {
		// Ignored while scrolling or when hitTestPage reports the point. A normal chart opens the
		// full-size preview page; the preview clears the pressed state and then looks for the
		// tapped bar.
		if (!this.isScrolling() && !this.hitTestPage(e.x, e.y)) {
			if (previewMode) {
				if (this.touchActive) {
					if (this.pressedGroupIndex >= 1
							&& this.pressedGroupIndex < this.groups.size()) {
						ChartGroup oldGroup = this.groups.get(this.pressedGroupIndex);
						if (this.pressedItemIndex >= 0
								&& this.pressedItemIndex < oldGroup.items.size()) {
							oldGroup.items.get(this.pressedItemIndex).pressed = false;
						}
					}
					this.pressedGroupIndex = -1;
					this.pressedItemIndex = -1;

					// Redraw the data point rectangle.
					this.drawHighlight();

					// Find current clicked data point.
					int x = this.scrollOffset.x + e.x;
					int y = this.scrollOffset.y + e.y;

					for (int i = 1; i < groups.size(); i++) {
						ChartGroup group = groups.get(i);
						// Give very short columns a minimum touch height.
						BoxRect groupRect = new BoxRect(group.bounds);
						// Very short groups and bars get a 10-pixel touch height: a 4-pixel bar is
						// extended 6 pixels upward, and its bottom edge stays in place.
						if (groupRect.height <= 10) {
							int diff = 10 - groupRect.height;
							groupRect.height = 10;
							groupRect.y -= diff;
						}
						if (groupRect.contains(x, y)) {
							// Found current selected group, check all data
							// points.
							for (int j = 0; j < group.items.size(); j++) {
								ChartItem dataPoint = group.items.get(j);
								BoxRect ptRect = new BoxRect(dataPoint.barRect);
								if (ptRect.height <= 10) {
									int diff = 10 - ptRect.height;
									ptRect.height = 10;
									ptRect.y -= diff;
								}
								if (ptRect.contains(x, y)) {
									// Links are resolved to absolute URLs. "javascript:" links
									// open through the parent page in ownerPage, while other links
									// open a new LinkTarget on this page with the item's target.
									if (dataPoint.isLink) {
										String absoluteUrl = resolveUrl(dataPoint.url, "");

										if (absoluteUrl.startsWith("javascript:")) {
											LinkTarget linkTarget = this.createLinkTarget(
													absoluteUrl, "", "", dataPoint.target);
											if (linkTarget != null) {
												linkTarget.linkFlag = this.defaultLinkFlag;
												this.ownerPage.openLink(linkTarget, this, false,
														AppContext.getContext());
											}
										} else {
											HtmlPage page = getPage();
											LinkTarget linkTarget = new LinkTarget(
													absoluteUrl, dataPoint.target, page.appId);
											if (linkTarget != null) {
												page.openLink(linkTarget, this, false,
														AppContext.getContext());
											}
										}
									} else {
										// Show the text content in a tooltip.
										x = this.scrollArea.x + e.x;
										y = e.y + this.scrollArea.y;
										this.showTooltip(x, y, dataPoint);
									}
								}
							}
							// Returning here skips resetting scrollMoved and touchActive for a hit
							// group.
							return true;
						}
					}
				}
			} else {
				openDetailPage();
			}
			this.scrollMoved = false;
			this.touchActive = false;
		}

		return true;
	}

	@Override
	public void release() {
		// The preview skips super.release, while both kinds recycle their own bitmap and drop the
		// canvas, painter, owner page and paint rects.
		if (previewMode == false) {
			super.release();
		}
		// Free the bitmap allocated for this chart.
		if (chartBitmap != null && !chartBitmap.isRecycled()) {
			chartBitmap.recycle();
		}

		chartCanvas = null;
		chartPainter = null;
		ownerPage = null;
		dirtyRect = null;
		viewRect = null;
	}

}
