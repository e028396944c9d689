package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.platform.ColorConst;

/** One cell of chart data: its text and value, its link or tooltip, and where it is drawn. */
public class ChartItem {
    public String text = "";
    public double value;
    public boolean isLink;
    public String url = "";
    /** 0 _self, 1 _blank, 2 _parent, 3 _top */
    public int target;
    public String tooltip = "";
    public int color = ColorConst.DEFAULT_COLOR;
    public boolean pressed;
    public final BoxRect barRect = new BoxRect();
    public final BoxRect legendRect = new BoxRect();
    public final BoxRect legendTextRect = new BoxRect();
    public final BoxRect markerRect = new BoxRect();
    public final BoxRect cellRect = new BoxRect();
}
