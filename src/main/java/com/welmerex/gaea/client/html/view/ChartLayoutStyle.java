package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.ResultType;

/** A layout class of biconfig.xml: which titles, where the legend, axis style, bar sizes, label format. */
public class ChartLayoutStyle {
    public String name = "";
    public boolean showTitle;
    public boolean showSubTitle;
    public boolean showXTitle;
    public ResultType legendPosition = ResultType.RT_PROPAREA_HIDDEN;
    public ResultType xStyle = ResultType.RT_XSTYLE_LABEL;
    public boolean showYAxis;
    public boolean showLine;
    /** space between groups */
    public String columnGap = "1em";
    /** space between the bars of a group */
    public String columnSpace = "0em";
    public String columnWidth = "1em";
    public String labelFormat = "";
    public boolean verticalLabels;
}
