package com.welmerex.gaea.client.platform.xml;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.welmerex.gaea.client.util.LocalDataLoader;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Reads an XML document into XmlNodes. */
public class XmlParser {
    /** The root element of the text, or null when it is not well-formed XML. */
    public static XmlNode parse(String text) {
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(text));
            ArrayList<XmlNode> open = new ArrayList<XmlNode>();
            XmlNode root = null;
            for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    XmlNode n = new XmlNode(p.getName());
                    for (int i = 0; i < p.getAttributeCount(); i++) {
                        n.attributes.put(p.getAttributeName(i), p.getAttributeValue(i));
                    }
                    if (open.isEmpty()) {
                        root = n;
                    } else {
                        open.get(open.size() - 1).children.add(n);
                    }
                    open.add(n);
                } else if (ev == XmlPullParser.END_TAG) {
                    open.remove(open.size() - 1);
                } else if (ev == XmlPullParser.TEXT && !open.isEmpty()) {
                    open.get(open.size() - 1).text.append(p.getText());
                }
            }
            return root;
        } catch (Exception e) {
            Log.e("XmlParser", "parse failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses a client file: "/data/sys/x.xml" is the copy in the app's files folder when there
     * is one, else the bundled asset data/sys/x.xml; other paths as LocalDataLoader reads them.
     */
    public static XmlNode parseFile(String path, Context context) {
        File own = new File(context.getFilesDir(), path);
        String p = !path.startsWith("/data/sys/") ? path : own.exists() ? own.getPath() : path.substring(1);
        return parse(new String(LocalDataLoader.load(p, context), StandardCharsets.UTF_8));
    }
}
