package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.dom.Element;

/**
 * A view that shows native content in its page's content layout, with a loading view until the
 * page reports it has loaded. Its attach hook is onInflate, given the node it is placed in.
 */
public abstract class HtmlViewBase extends HtmlNode {
    public View loadingView;
    private HtmlNode htmlNode;

    public HtmlViewBase(Element element) {
        super(element);
    }

    public HtmlNode getHtmlNode() {
        return htmlNode;
    }

    @Override
    public void initialize(HtmlNode parent, Context context) {
        onInflate(parent, context);
    }

    public void onInflate(HtmlNode node, Context context) {
        htmlNode = node;
    }

    public abstract void initializeLayout();

    public abstract void dismissProgress();

    /** Makes the loading view. */
    public void prepareLayout() {
        if (loadingView == null) {
            loadingView = new ProgressBar(AppContext.getContext());
        }
    }

    /** Shows the loading view in the middle of the page's content layout. */
    public void applyLayout() {
        if (loadingView.getParent() == null && getHtmlPage().getContentLayout() != null) {
            int size = AppContext.getContext().getResources().getDisplayMetrics().widthPixels / 8;
            getHtmlPage().getContentLayout().addView(loadingView, new AbsoluteLayout.LayoutParams(size, size,
                (getHtmlPage().getContentLayout().getWidth() - size) / 2, size));
        }
    }
}
