package com.welmerex.gaea.client.html.dom;

/** Where a link goes: url, target window, params and mode; origin is the view it came from. */
public class LinkTarget {
    public String url;
    public String target;
    public String params;
    public String mode;
    public Object origin;
    public int linkFlag;
}
