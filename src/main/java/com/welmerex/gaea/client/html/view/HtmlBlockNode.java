/*
 * Stacks its children vertically inside its padding box. measureSize sums the children's heights
 * when no height is styled, layoutView places each child directly below the one before it at the
 * content width, and paint draws each child clipped to the painter's clip. The padding is read
 * from the style once, in the constructor, so a style set later does not move the content.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Rect;

import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.html.dom.Element;

/** A block that lays its children out top to bottom inside its padding. */
public class HtmlBlockNode extends BaseView {
    public boolean isHtml5Root;
    public final Rect padding = new Rect();
    public final BoxRect contentRect = new BoxRect();

    public HtmlBlockNode(Element element) {
        super(element);
        padding.set(style.getPaddingLeft(0), style.getPaddingTop(0, 0, 0), style.getPaddingRight(0), style.getPaddingBottom(0, 0, 0));
    }

    public BoxRect getContentRect() {
        return contentRect;
    }

    /** The height of the children stacked, with the padding. */
    @Override
    public int measureSize(int model, Context context) {
        int size = super.measureSize(model, context);
        // Only the height of a block with no styled height comes from its children; the width and
        // a styled height come from the base class. Example: padding top and bottom of 4 and
        // children 20 and 30 high give 4 + 4 + 20 + 30 = 58.
        if (model == 1 && style.getProperty("height") == null) {
            int w = super.measureSize(0, context) - padding.left - padding.right;
            size = padding.top + padding.bottom;
            for (HtmlNode c : children) {
                c.measure(w, 0, w, -1, context);
                size += c.getExtent(1, context);
            }
        }
        return size;
    }

    @Override
    public void layoutView(int x, int y, int width, int height, Context context) {
        super.layoutView(x, y, width, height, context);
        contentRect.set(x + padding.left, y + padding.top, width - padding.left - padding.right, height - padding.top - padding.bottom);
        int cy = contentRect.y;
        for (HtmlNode c : children) {
            // Each child is measured again at layout time, at the content width, so its height
            // matches the width it is actually given; the next child starts where this one ends.
            c.measure(contentRect.width, contentRect.height, contentRect.width, -1, context);
            int h = c.getExtent(1, context);
            c.layoutView(contentRect.x, cy, contentRect.width, h, context);
            cy += h;
        }
    }

    @Override
    public void paint(Painter painter, BoxRect rect, Context context, LayoutListener listener) {
        super.paint(painter, rect, context, listener);
        for (HtmlNode c : children) {
            // a view paints the part of its box that the page shows
            BoxRect shown = BoxRect.intersect(c.viewRect, painter.getClip());
            if (c.visible && shown.width > 0 && shown.height > 0) {
                c.paint(painter, shown, context, listener);
            }
        }
    }
}
