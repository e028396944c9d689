package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.Element;

/** A block that scrolls its content. */
public class ScrollContainerView extends HtmlBlockNode {
    public boolean containsWebView;

    public ScrollContainerView(Element element) {
        super(element);
    }
}
