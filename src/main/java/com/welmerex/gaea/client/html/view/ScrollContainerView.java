package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.Element;

/** The scroll element: a panel that lays its content out top to bottom, as a panel does. */
public class ScrollContainerView extends PanelView {
    public boolean containsWebView;

    public ScrollContainerView(Element element) {
        super(element);
    }
}
