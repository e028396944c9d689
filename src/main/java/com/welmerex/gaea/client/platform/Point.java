package com.welmerex.gaea.client.platform;

/** A point in page pixels. */
public class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
