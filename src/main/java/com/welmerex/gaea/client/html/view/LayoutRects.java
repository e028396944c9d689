package com.welmerex.gaea.client.html.view;

/** The value axis a chart layout chose: the value between two ticks and the number of ticks. */
public class LayoutRects {
    public int valueStep;
    public int tickCount;
}
