package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.BoxRect;

/** A cell of an animated grid: the view in it and the rect it is at now. */
public class GridItem {
    public final HtmlNode view;
    public final BoxRect rect = new BoxRect();

    public GridItem(HtmlNode view) {
        this.view = view;
    }
}
