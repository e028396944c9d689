/*
 * Gives subclasses an attach hook typed to BaseView: initialize passes the parent node to
 * onAttach, or null when that parent is some other kind of node.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.dom.Element;

/** A view whose attach hook is onAttach, given its parent view. */
public class BaseView extends HtmlNode {
    public BaseView(Element element) {
        super(element);
    }

    public BaseView getParentView() {
        // Also null when there is no parent at all.
        return parent instanceof BaseView ? (BaseView) parent : null;
    }

    @Override
    public void initialize(HtmlNode parent, Context context) {
        onAttach(parent instanceof BaseView ? (BaseView) parent : null, context);
    }

    /**
     * Empty by default, so a subclass overrides only what it needs.
     */
    public void onAttach(BaseView parent, Context context) {
    }
}
