/*
 * A block node for the page body that adds nothing to HtmlBlockNode.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.Element;

/** The page body. */
public class BodyView extends HtmlBlockNode {
    public BodyView(Element element) {
        super(element);
    }
}
