package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.dom.Element;

import java.util.ArrayList;

/**
 * &lt;grid cols="3"&gt;: its child views in square cells, row by row. A tap spreads the items away
 * from the tapped point, each by half its distance to it, in five steps; the next tap brings them
 * back. ZoomAnimHandler moves them; the item under the tap ends selected.
 */
public class AnimatedGridView extends HtmlNode {
    static final int STEP_MS = 40;
    static final int SELECTED_COLOR = Color.rgb(0xFF, 0xA0, 0x00);
    final ArrayList<GridItem> items = new ArrayList<GridItem>();
    final ArrayList<BoxRect> homes = new ArrayList<BoxRect>();
    int itemCount;
    int[] offsetX = new int[0];
    int[] offsetY = new int[0];
    int animStep;
    boolean isAnimating;
    boolean isMoving;
    boolean isExpanded;
    final Point touchPoint = new Point();
    int selectedIndex = -1;
    final int columns;
    final ZoomAnimHandler handler = new ZoomAnimHandler(this);

    public AnimatedGridView(Element element) {
        super(element);
        int cols = 3;
        try {
            cols = Math.max(1, Integer.parseInt(getAttributes().named.get("cols")));
        } catch (NumberFormatException e) {
            // no or a bad cols: three
        }
        columns = cols;
    }

    @Override
    public void initialize(HtmlNode parent, Context context) {
        for (HtmlNode c : children) {
            if (c.getType() != 45) {
                items.add(new GridItem(c));
                homes.add(new BoxRect());
            }
        }
        itemCount = items.size();
    }

    @Override
    public int measureSize(int model, Context context) {
        int width = super.measureSize(0, context);
        return model == 0 ? width : (itemCount + columns - 1) / columns * (width / columns);
    }

    /** Places the items in their cells, unless they are moved out. */
    @Override
    public void layoutView(int x, int y, int width, int height, Context context) {
        super.layoutView(x, y, width, height, context);
        int cell = width / columns;
        for (int i = 0; i < itemCount; i++) {
            homes.get(i).set(x + i % columns * cell, y + i / columns * cell, cell, cell);
            if (!isAnimating && !isExpanded) {
                items.get(i).rect.set(homes.get(i));
            }
        }
    }

    @Override
    public void drawContent(Painter painter, BoxRect rect, Context context, LayoutListener listener) {
        super.drawContent(painter, rect, context, listener);
        for (int i = 0; i < itemCount; i++) {
            GridItem item = items.get(i);
            if (i == selectedIndex) {
                painter.fillRect(item.rect, SELECTED_COLOR);
            }
            BoxRect r = new BoxRect(item.rect);
            r.inset(4);
            if (!r.isSame(item.view.viewRect)) {
                item.view.measure(r.width, r.height, r.width, -1, context);
                item.view.layoutView(r.x, r.y, r.width, r.height, context);
            }
            item.view.paint(painter, r, context, listener);
        }
    }

    @Override
    public boolean handleClick(TouchDownEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchUp(TouchUpEvent ev) {
        if (!isAnimating && !isOutside(ev.x, ev.y)) {
            startAnimation(ev.x, ev.y);
        }
        return true;
    }

    /** Out: each item's distance from (x, y) halved; back: its distance from its cell. One message a step. */
    void startAnimation(int x, int y) {
        touchPoint.set(x, y);
        offsetX = new int[itemCount];
        offsetY = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            BoxRect r = items.get(i).rect;
            offsetX[i] = isExpanded ? r.x - homes.get(i).x : (r.x + r.width / 2 - x) / 2;
            offsetY[i] = isExpanded ? r.y - homes.get(i).y : (r.y + r.height / 2 - y) / 2;
        }
        isAnimating = true;
        isMoving = true;
        selectedIndex = -1;
        for (int step = 1; step <= 6; step++) {
            handler.sendMessageDelayed(handler.obtainMessage(1014, isExpanded ? 11 : 0, 0), step * STEP_MS);
        }
    }

    /** Selects the item at (x, y), if any, and repaints. */
    void finishAnimation(int x, int y) {
        selectedIndex = -1;
        for (int i = 0; i < itemCount; i++) {
            if (items.get(i).rect.contains(x, y)) {
                selectedIndex = i;
            }
        }
        repaint();
    }

    @Override
    public void onRemoved() {
        handler.removeMessages(1014);
    }
}
