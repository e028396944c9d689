package com.welmerex.gaea.client.html.dom;

/** Where a link goes: url, target window, params and mode; origin is the view it came from. */
public class LinkTarget {
    public String url;
    public String target;
    public String params;
    public String mode;
    public Object origin;
    public int linkFlag;
    public String appId;

    public LinkTarget() {
    }

    /** A link to url in target 0 _self, 1 _blank, 2 _parent or 3 _top, of app appId. */
    public LinkTarget(String url, int target, String appId) {
        this.url = url;
        this.target = new String[]{"_self", "_blank", "_parent", "_top"}[target >= 0 && target < 4 ? target : 1];
        this.appId = appId;
    }
}
