/*
 * Holds a mutable rectangle as left, top, width and height, with helpers for edges, hit tests,
 * shrinking, comparison and intersection; each setter funnels through set(x, y, width, height).
 */
package com.welmerex.gaea.client.common;

/** A rectangle in page pixels: left, top, width and height. */
public class BoxRect {
    public int x;
    public int y;
    public int width;
    public int height;

    public BoxRect() {
    }

    public BoxRect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public BoxRect(BoxRect r) {
        set(r);
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public void set(BoxRect r) {
        if (r != null) {
            set(r.x, r.y, r.width, r.height);
        }
    }

    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    /**
     * Half-open: with x 10 and width 5, px 10 to 14 hit and 15 does not.
     */
    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /**
     * Shrinks each side by d, so (0,0,10,10) inset by 2 becomes (2,2,6,6); a negative d grows it.
     */
    public void inset(int d) {
        set(x + d, y + d, width - 2 * d, height - 2 * d);
    }

    public boolean isSame(BoxRect r) {
        return r != null && r.x == x && r.y == y && r.width == width && r.height == height;
    }

    /** The common part of two rectangles; empty (zero size) when they do not meet. */
    public static BoxRect intersect(BoxRect a, BoxRect b) {
        if (a == null || b == null) {
            // With one side null, returns a copy of the other; with both null, returns a zero
            // rectangle.
            return new BoxRect(a == null ? b : a);
        }
        int l = Math.max(a.x, b.x);
        int t = Math.max(a.y, b.y);
        int r = Math.min(a.right(), b.right());
        int btm = Math.min(a.bottom(), b.bottom());
        // (0,0,10,10) and (5,5,10,10) give (5,5,5,5); disjoint rectangles clamp to zero width or
        // height.
        return new BoxRect(l, t, Math.max(0, r - l), Math.max(0, btm - t));
    }

    @Override
    public String toString() {
        return "[" + x + "," + y + " " + width + "x" + height + "]";
    }
}
