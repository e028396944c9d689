package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.util.ColorUtil;

import java.util.HashMap;
import java.util.Map;

/** The style properties of a view: its class rules overlaid with its style attribute. */
public class ViewStyle {
    public final HashMap<String, String> properties = new HashMap<String, String>();

    public ViewStyle() {
    }

    public ViewStyle(Map<String, String> rules, String inline) {
        if (rules != null) {
            properties.putAll(rules);
        }
        parseInto(properties, inline);
    }

    /** Adds "key:value;key:value" to map, keys in lower case. */
    public static void parseInto(Map<String, String> map, String text) {
        if (text == null) {
            return;
        }
        for (String item : text.split(";")) {
            int c = item.indexOf(':');
            if (c > 0) {
                map.put(item.substring(0, c).trim().toLowerCase(), item.substring(c + 1).trim());
            }
        }
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    private int length(String name, int def) {
        return SizeParser.parse(properties.get(name), def, 0, false);
    }

    /** font-size in pixels at the given dpi, or def when unset. */
    public int getFontSize(int def, int dpi) {
        int v = length("font-size", -1);
        return v <= 0 ? def : v * Math.max(dpi, 160) / 160;
    }

    public int getSize(int def, int dpi) {
        return getFontSize(def, dpi);
    }

    public int getSizeLevel(int def, boolean inherit) {
        return length("font-size", def);
    }

    /** def with bold (1) and italic (2) added from font-weight and font-style. */
    public int getFontStyle(int def) {
        int flags = def;
        if ("bold".equalsIgnoreCase(properties.get("font-weight"))) {
            flags |= 1;
        }
        if ("italic".equalsIgnoreCase(properties.get("font-style"))) {
            flags |= 2;
        }
        return flags;
    }

    /** 4 when the text is underlined, else 0. */
    public int getStyleFlags() {
        return "underline".equalsIgnoreCase(properties.get("text-decoration")) ? 4 : 0;
    }

    /** 0 left, 50 center, 100 right, from text-align or align; def when unset. */
    public int getTextAlign(int def) {
        String a = properties.get("text-align");
        a = a == null ? properties.get("align") : a;
        if (a == null) {
            return def;
        }
        return a.equalsIgnoreCase("center") ? 50 : a.equalsIgnoreCase("right") ? 100 : 0;
    }

    /** 1 for white-space:nowrap, 0 for normal, def when unset. */
    public int getLayoutMode(int def) {
        String w = properties.get("white-space");
        return w == null ? def : w.equalsIgnoreCase("nowrap") ? 1 : 0;
    }

    private int padding(int side, int def) {
        String[] names = {"padding-top", "padding-right", "padding-bottom", "padding-left"};
        String v = properties.get(names[side]);
        if (v == null && properties.get("padding") != null) {
            String[] parts = properties.get("padding").trim().split("\\s+");
            v = parts[parts.length == 1 ? 0 : side % parts.length];
        }
        return SizeParser.parse(v, def, 0, false);
    }

    public int getPaddingTop(int def, int base, int dpi) {
        return padding(0, def);
    }

    public int getPaddingBottom(int def, int base, int dpi) {
        return padding(2, def);
    }

    public int getPaddingLeft(int def) {
        return padding(3, def);
    }

    public int getPaddingRight(int def) {
        return padding(1, def);
    }

    /** color (or background-color when background) or def. */
    public int getColor(int def, boolean background) {
        return ColorUtil.parseColor(properties.get(background ? "background-color" : "color"), def, true);
    }

    /** width or height: pixels, or a percent of base; def when unset. */
    public int getLength(String name, int def, int base) {
        return SizeParser.parse(properties.get(name), def, base, true);
    }
}
