/*
 * Turns a length string into whole pixels, giving def for null, unparsable input or a disallowed
 * percentage.
 */
package com.welmerex.gaea.client.html.css;

/** Reads a UIXML length: "12", "12px", "1.5em" (16 px an em) or, where allowed, "50%" of base. */
public class SizeParser {
    public static int parse(String value, int def, int base, boolean allowPercent) {
        if (value == null) {
            return def;
        }
        String v = value.trim().toLowerCase();
        try {
            if (v.endsWith("%")) {
                // Truncates: "50%" of base 301 gives 150.
                return allowPercent ? (int) (base * Double.parseDouble(v.substring(0, v.length() - 1)) / 100) : def;
            }
            if (v.endsWith("em")) {
                // Rounds: "1.5em" gives 24.
                return (int) Math.round(Double.parseDouble(v.substring(0, v.length() - 2)) * 16);
            }
            if (v.endsWith("px")) {
                v = v.substring(0, v.length() - 2);
            }
            // Plain numbers are rounded too: "12.6px" gives 13.
            return (int) Math.round(Double.parseDouble(v.trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
