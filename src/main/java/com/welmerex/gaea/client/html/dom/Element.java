package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;
import java.util.HashMap;

/** A parsed UIXML element; text is an element of type 45 whose text is attribute 201. */
public class Element {
    /** Tag names and the type numbers the views test. */
    static final HashMap<String, Integer> TYPES = new HashMap<String, Integer>();

    static {
        String[] names = {
            "html", "1", "head", "2", "body", "3", "title", "4", "style", "5", "script", "6",
            "base", "8", "div", "14", "panel", "15", "scroll", "22", "#text", "45", "img", "84",
            "fileitem", "116", "filelist", "117", "fileinput", "118", "br", "141", "font", "142",
            "efont", "143", "webview", "147", "report", "150", "grid", "160", "html5page", "170"
        };
        for (int i = 0; i < names.length; i += 2) {
            TYPES.put(names[i], Integer.valueOf(names[i + 1]));
        }
    }

    final String tagName;
    final int tagType;
    public final AttrMap attributes = new AttrMap();
    public final ArrayList<Element> children = new ArrayList<Element>();
    public Element parent;
    /** The page this element was parsed for. */
    public HtmlPage page;
    String source = "";
    int start;
    int end;

    public Element(String tagName) {
        this.tagName = tagName;
        Integer t = TYPES.get(tagName.toLowerCase());
        this.tagType = t == null ? 0 : t.intValue();
    }

    /** The tag name of a type number, or null. */
    public static String tagNameOf(int type) {
        for (java.util.Map.Entry<String, Integer> e : TYPES.entrySet()) {
            if (e.getValue().intValue() == type) {
                return e.getKey();
            }
        }
        return null;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTagType() {
        return tagType;
    }

    public AttrMap getAttributes() {
        return attributes;
    }

    /** The i-th child, or null when there is none. */
    public Element getChild(int i) {
        return i >= 0 && i < children.size() ? children.get(i) : null;
    }

    public int getChildCount() {
        return children.size();
    }

    public int childCount() {
        return getChildCount();
    }

    /** The first child of that tag name, or null. */
    public Element findChild(String name) {
        for (Element e : children) {
            if (e.tagName.equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }

    /** The markup this element was parsed from. */
    public String getOuterHtml() {
        return source.substring(start, end);
    }
}
