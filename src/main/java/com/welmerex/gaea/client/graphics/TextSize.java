package com.welmerex.gaea.client.graphics;

/** Width and height of a measured piece of text. */
public class TextSize {
    public int width;
    public int height;

    public TextSize() {
    }

    public TextSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
