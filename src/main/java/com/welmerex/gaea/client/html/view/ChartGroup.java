package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.BoxRect;

import java.util.ArrayList;

/** A row of chart data: group 0 holds the series names, the others a category's values. */
public class ChartGroup {
    public final ArrayList<ChartItem> items = new ArrayList<ChartItem>();
    public String label = "";
    public double maxValue;
    /** where the label is drawn */
    public final BoxRect labelRect = new BoxRect();
    /** the group's bars together */
    public final BoxRect bounds = new BoxRect();
}
