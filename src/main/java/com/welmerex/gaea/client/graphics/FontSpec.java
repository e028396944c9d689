package com.welmerex.gaea.client.graphics;

/**
 * A font: style flags (1 bold, 2 italic, 8 normal), pixel size, size level, colours and
 * decoration. decorationSet tells that text-decoration was given explicitly.
 */
public class FontSpec {
    public int flags;
    public int size;
    public int sizeLevel;
    public int color;
    public int clickColor;
    public int underline;
    public boolean strike;
    public boolean decorationSet;
    public boolean inheritSize = true;

    public FontSpec(int flags, int size, int sizeLevel) {
        this.flags = flags;
        this.size = size;
        this.sizeLevel = sizeLevel;
    }
}
