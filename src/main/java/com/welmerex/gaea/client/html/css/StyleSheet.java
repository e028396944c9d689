/*
 * Keeps the CSS-like rules of a page as property maps per selector; parse may be called once per
 * style element and merges into the same maps.
 */
package com.welmerex.gaea.client.html.css;

import com.welmerex.gaea.client.view.ViewStyle;

import java.util.HashMap;

/** The rules of a page's style element, by selector (".class", "tag", "#id"). */
public class StyleSheet {
    private final HashMap<String, HashMap<String, String>> rules = new HashMap<String, HashMap<String, String>>();

    public void parse(String css) {
        // Comments go first, so braces inside them do not cut blocks.
        css = css.replaceAll("(?s)/\\*.*?\\*/", "");
        int pos = 0;
        while (true) {
            int open = css.indexOf('{', pos);
            int close = open < 0 ? -1 : css.indexOf('}', open);
            // Stops at the first block without both braces; any text after it is ignored.
            if (close < 0) {
                break;
            }
            // Each selector of a comma list gets the same declarations, added into any map it
            // already has.
            for (String sel : css.substring(pos, open).split(",")) {
                HashMap<String, String> r = rules.get(sel.trim());
                if (r == null) {
                    r = new HashMap<String, String>();
                    rules.put(sel.trim(), r);
                }
                ViewStyle.parseInto(r, css.substring(open + 1, close));
            }
            pos = close + 1;
        }
    }

    /** The properties of a selector; empty when it has none. */
    public HashMap<String, String> getRules(String selector) {
        HashMap<String, String> r = rules.get(selector);
        // A missing selector yields a new map that is not stored, so writing into it changes
        // nothing.
        return r == null ? new HashMap<String, String>() : r;
    }
}
