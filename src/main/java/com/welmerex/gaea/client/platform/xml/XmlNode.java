package com.welmerex.gaea.client.platform.xml;

import java.util.ArrayList;
import java.util.HashMap;

/** An element of a parsed XML document: name, attributes, text and child elements. */
public class XmlNode {
    final String name;
    final HashMap<String, String> attributes = new HashMap<String, String>();
    final StringBuilder text = new StringBuilder();
    final ArrayList<XmlNode> children = new ArrayList<XmlNode>();

    XmlNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The attribute's value, "" when it is not set. */
    public String getAttribute(String name) {
        String v = attributes.get(name);
        return v == null ? "" : v;
    }

    public String getText() {
        return text.toString();
    }

    /** The first child element of that name, or null. */
    public XmlNode getChild(String name) {
        for (XmlNode c : children) {
            if (c.name.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    /** The child elements of that name, in order. */
    public ArrayList<XmlNode> getChildren(String name) {
        ArrayList<XmlNode> list = new ArrayList<XmlNode>();
        for (XmlNode c : children) {
            if (c.name.equalsIgnoreCase(name)) {
                list.add(c);
            }
        }
        return list;
    }
}
