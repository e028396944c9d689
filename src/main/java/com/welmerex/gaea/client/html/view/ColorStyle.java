package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.platform.ColorConst;

import java.util.ArrayList;

/** A colour class of biconfig.xml: background, text, line and tooltip colours and the series colours. */
public class ColorStyle {
    public String name = "";
    public int bgColor;
    public String bgImage = "";
    public int labelColor = ColorConst.DEFAULT_COLOR;
    public String labelColorText = "#000000";
    public int nameColor = ColorConst.DEFAULT_COLOR;
    public int lineColor = ColorConst.DEFAULT_COLOR;
    public String lineColorText = "";
    public String popColor = "#000000";
    public String popBackColor = "#FFFFFF";
    public final ArrayList<ColorEntry> colors = new ArrayList<ColorEntry>();
}
