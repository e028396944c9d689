/*
 * Android view that shows one HtmlPage. It lays the page out again whenever its own size changes,
 * paints the page's views, and then paints a title bar over them when the page has a title. It
 * turns raw motion events into TouchDown, TouchMove and TouchUp events. The view hit on
 * touch-down, or the nearest ancestor that accepts the down, is kept in touched and gets the rest
 * of the gesture.
 */
package com.welmerex.gaea.client.core.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.FontFactory;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.render.PageRenderer;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * The on-screen frame of a page: paints its views and, over them, its title bar; routes touches to the view
 * under the finger, and holds the page's native views (web views) at their boxes.
 */
public class PageFrame extends AbsoluteLayout {
    final HtmlPage page;
    public final PageRenderer renderer;
    final LayoutListener layoutListener = new LayoutListener();
    boolean active = true;
    /**
     * View that owns the current gesture; it is set on down and cleared on up and on any other
     * action, such as cancel.
     */
    private HtmlNode touched;
    /**
     * Size of the last layout; onLayout and onDraw compare it with the current size to decide
     * whether to lay out again.
     */
    private int laidOutWidth;
    private int laidOutHeight;

    public PageFrame(Context context, HtmlPage page, PageRenderer renderer) {
        super(context);
        this.page = page;
        this.renderer = renderer;
        // Links the page back to this frame so that page code such as isCovered and getCanvas can
        // reach it.
        page.frame = this;
        // A layout group skips onDraw by default; without this call the page and the title bar
        // would never be painted.
        setWillNotDraw(false);
        setBackgroundColor(Color.WHITE);
    }

    public HtmlPage getPage() {
        return page;
    }

    public HtmlPage getHtmlPage() {
        return page;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int titleHeight() {
        // A fixed 40 dp bar, only when the page has a non-empty title; zero hides the bar and lets
        // the body start at the top.
        return page.title.length() > 0 ? AppUtil.dipToPx(40) : 0;
    }

    /** Lays the page out again at this frame's size. */
    public void relayout() {
        // Before the first layout the width is 0, and a page without a body has nothing to lay
        // out; in both cases only a repaint is requested.
        if (getWidth() > 0 && page.body != null) {
            // Mirrors the bar into the shared config, so other code sees the same height this
            // layout uses.
            AppConfig.getInstance().titleBarHeight = titleHeight();
            AppConfig.getInstance().showTitleBar = titleHeight() > 0;
            page.layout(titleHeight(), getWidth(), getHeight());
            laidOutWidth = getWidth();
            laidOutHeight = getHeight();
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Lays out again only when the size differs from the last layout, not on every layout
        // pass.
        if (getWidth() != laidOutWidth || getHeight() != laidOutHeight) {
            relayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page.body == null) {
            return;
        }
        // Catches a width change that reached drawing before a layout pass; height changes are
        // left to onLayout.
        if (laidOutWidth != getWidth()) {
            relayout();
        }
        Painter painter = new Painter(getContext(), getWidth(), getHeight(), canvas);
        page.paint(painter, layoutListener);
        if (titleHeight() > 0) {
            BoxRect bar = new BoxRect(0, 0, getWidth(), titleHeight());
            // Painted after the page, so the bar stays on top of it.
            painter.fillRect(bar, Color.rgb(0x30, 0x5A, 0x9E));
            int size = AppUtil.dipToPx(18);
            // The y offset centres the text in the bar: with a 40 px bar and 18 px text, the y
            // passed is 11.
            painter.drawString(page.title, FontFactory.getInstance().getFont(1, size), Color.WHITE,
                AppUtil.dipToPx(12), (bar.height - size) / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                TouchDownEvent down = new TouchDownEvent();
                down.x = x;
                down.y = y;
                down.page = page;
                // Starts from the deepest view under the finger. If no view up the parent chain
                // accepts the down, that deepest view still keeps the gesture; a miss outside the
                // body leaves touched null, so moves and ups are ignored.
                touched = page.hitTest(x, y);
                for (HtmlNode n = touched; n != null; n = n.getParent()) {
                    if (n.onTouchDown(down)) {
                        touched = n;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) {
                    TouchMoveEvent move = new TouchMoveEvent();
                    move.x = x;
                    move.y = y;
                    move.page = page;
                    touched.onTouchMove(move);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touched != null) {
                    TouchUpEvent up = new TouchUpEvent();
                    up.x = x;
                    up.y = y;
                    up.page = page;
                    HtmlNode view = touched;
                    // Cleared before the call, so the gesture is over even if onTouchUp throws.
                    touched = null;
                    view.onTouchUp(up);
                    // A view that takes the click names the target in the result; only then does
                    // onClick run, after touch-up handling is done.
                    if (up.result.target != null) {
                        up.result.target.onClick();
                    }
                }
                break;
            default:
                touched = null;
        }
        // Consumes every event, which keeps the move and up events of the gesture coming to this
        // frame.
        return true;
    }
}
