package com.welmerex.gaea.client.platform;

/** The client's default colours. */
public class ColorConst {
    /** text and lines */
    public static final int DEFAULT_COLOR = 0xFF000000;
    public static final int DEFAULT_BACKGROUND = 0xFFFFFFFF;
}
