package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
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

    /** Makes the loading view: a spinner kept in the middle of a layer as large as the page. */
    public void prepareLayout() {
        if (loadingView == null) {
            int size = AppContext.getContext().getResources().getDisplayMetrics().widthPixels / 8;
            loadingView = new FrameLayout(AppContext.getContext());
            ((FrameLayout) loadingView).addView(new ProgressBar(AppContext.getContext()),
                new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
    }

    /** Shows the loading view over the page's content layout. */
    public void applyLayout() {
        if (loadingView.getParent() == null && getHtmlPage().getContentLayout() != null) {
            getHtmlPage().getContentLayout().addView(loadingView, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
        }
    }
}
