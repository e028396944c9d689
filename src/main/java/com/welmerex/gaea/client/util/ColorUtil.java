package com.welmerex.gaea.client.util;

import android.graphics.Color;

import com.welmerex.gaea.client.html.css.SizeParser;

/** Colour and size values of styles. */
public class ColorUtil {
    /** True for "#rgb", "#rrggbb", "#aarrggbb" or a colour name Android knows. */
    public static boolean isColor(String s) {
        if (s == null || s.trim().length() == 0) {
            return false;
        }
        try {
            parse(s.trim());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static int parse(String s) {
        if (s.length() == 4 && s.charAt(0) == '#') {
            s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
        }
        return Color.parseColor(s);
    }

    /** The colour, or def when s is none; opaque forces full alpha. */
    public static int parseColor(String s, int def, boolean opaque) {
        if (!isColor(s)) {
            return def;
        }
        int c = parse(s.trim());
        return opaque && s.trim().length() <= 7 ? c | 0xFF000000 : c;
    }

    /** A font size in pixels, or -1 when s is not a size. */
    public static int parseSize(String s, int def, int dpi) {
        int v = SizeParser.parse(s, -1, def, false);
        return v <= 0 ? -1 : v * Math.max(dpi, 160) / 160;
    }
}
