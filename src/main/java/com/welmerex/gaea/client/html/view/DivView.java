/*
 * A div is a plain block node, with all behaviour from HtmlBlockNode.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.Element;

/** A div block. */
public class DivView extends HtmlBlockNode {
    public DivView(Element element) {
        super(element);
    }
}
