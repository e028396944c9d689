/*
 * Stacks its children just as HtmlBlockNode does; it adds only a constructor.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.Element;

/** A panel block. */
public class PanelView extends HtmlBlockNode {
    public PanelView(Element element) {
        super(element);
    }
}
