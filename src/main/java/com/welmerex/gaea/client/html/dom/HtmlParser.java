/*
 * Single-pass parser over a string. A cursor, pos, walks the text: start tags make an element the
 * current parent, end tags pop back to the matching open element, and text between tags becomes
 * #text children. A #document element collects the top level, and the first non-text element under
 * it becomes the root. Each element keeps the page, the source string, and its start and end
 * offsets for getOuterHtml.
 */
package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Builds the element tree of a UIXML page. Tags may be upper or lower case, attributes quoted
 * or not; the content of script, style and webview is kept as raw text (attribute 201).
 */
public class HtmlParser {
    final HtmlPage page;
    private Element root;
    private String src;
    private int pos;

    public HtmlParser(HtmlPage page) {
        this.page = page;
    }

    public Element getRoot() {
        return root;
    }

    public void parse(String text) {
        src = text == null ? "" : text;
        pos = 0;
        root = null;
        // Pseudo-parent for top-level nodes; it never leaves this method.
        Element doc = new Element("#document");
        Element cur = doc;
        while (pos < src.length()) {
            int lt = src.indexOf('<', pos);
            if (lt < 0) {
                // Trailing text after the last tag.
                addText(cur, src.substring(pos));
                break;
            }
            if (lt > pos) {
                addText(cur, src.substring(pos, lt));
            }
            pos = lt;
            if (src.startsWith("<!--", pos)) {
                // Comments are dropped; an unclosed one swallows the rest of the input.
                pos = skipPast("-->");
            } else if (src.startsWith("<![CDATA[", pos)) {
                int e = src.indexOf("]]>", pos);
                e = e < 0 ? src.length() : e;
                // CDATA content is added as text without entity decoding.
                addRawText(cur, src.substring(pos + 9, e));
                pos = Math.min(src.length(), e + 3);
            } else if (src.startsWith("<?", pos) || src.startsWith("<!", pos)) {
                // Declarations such as <?xml ...?> and <!DOCTYPE ...> are skipped.
                pos = skipPast(">");
            } else if (src.startsWith("</", pos)) {
                int gt = src.indexOf('>', pos);
                gt = gt < 0 ? src.length() - 1 : gt;
                String name = src.substring(pos + 2, gt).trim();
                pos = gt + 1;
                // Finds the nearest open element of that name and closes it together with every
                // element opened inside it; an end tag with no open match is dropped.
                for (Element e = cur; e != doc; e = e.parent) {
                    if (e.tagName.equalsIgnoreCase(name)) {
                        // end is the offset just past the end tag, so getOuterHtml covers the
                        // whole element.
                        e.end = pos;
                        cur = e.parent;
                        break;
                    }
                }
            } else {
                cur = openTag(cur);
            }
        }
        for (Element e : doc.children) {
            // Text before the first element is not part of the tree.
            if (e.tagType != 45) {
                root = e;
                // Cut from the #document, so walking up from the root stops at the root.
                root.parent = null;
                break;
            }
        }
    }

    private int skipPast(String end) {
        int e = src.indexOf(end, pos);
        // Without the marker the cursor jumps to the end, which ends the parse.
        return e < 0 ? src.length() : e + end.length();
    }

    /** Reads a start tag at pos; returns the element that takes the content that follows. */
    private Element openTag(Element cur) {
        int start = pos;
        pos++;
        int n = pos;
        // The tag name runs to whitespace, '>' or '/', so <br/> reads as br.
        while (n < src.length() && !Character.isWhitespace(src.charAt(n)) && src.charAt(n) != '>' && src.charAt(n) != '/') {
            n++;
        }
        Element e = new Element(src.substring(pos, n));
        e.page = page;
        e.source = src;
        e.start = start;
        e.parent = cur;
        // Attached before its attributes are read, so even an unterminated tag stays in the tree.
        cur.children.add(e);
        pos = n;
        boolean selfClosing = false;
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (c == '>') {
                pos++;
                break;
            } else if (c == '/' ) {
                // A '/' anywhere among the attributes marks the tag self-closing; it then gets no
                // children.
                selfClosing = true;
                pos++;
            } else if (Character.isWhitespace(c)) {
                pos++;
            } else {
                readAttribute(e);
            }
        }
        e.end = pos;
        if (selfClosing) {
            return cur;
        }
        String name = e.tagName.toLowerCase();
        // These tags hold raw content: everything up to the matching end tag, found by comparing
        // in lower case, is taken without parsing.
        if (name.equals("script") || name.equals("style") || name.equals("webview")) {
            String close = "</" + name;
            int ce = src.toLowerCase().indexOf(close, pos);
            ce = ce < 0 ? src.length() : ce;
            String raw = src.substring(pos, ce).trim();
            // A CDATA wrapper around the whole content is removed: "<![CDATA[a<b]]>" keeps "a<b".
            if (raw.startsWith("<![CDATA[") && raw.endsWith("]]>")) {
                raw = raw.substring(9, raw.length() - 3);
            }
            if (raw.length() > 0) {
                // Kept both as attribute 201 and as a text child, so readers of either see it;
                // empty content adds neither.
                e.attributes.put(201, raw);
                addRawText(e, raw);
            }
            pos = ce;
            // Skips past the end tag's '>' when one was found; otherwise the input is used up.
            pos = ce < src.length() ? skipPast(">") : ce;
            e.end = pos;
            // Returns the old parent, since the element's content is already consumed.
            return cur;
        }
        return e;
    }

    private void readAttribute(Element e) {
        int n = pos;
        // Names end at '=', '>', '/' or whitespace; whitespace may surround '='.
        while (n < src.length() && "=>/ \t\r\n".indexOf(src.charAt(n)) < 0) {
            n++;
        }
        String name = src.substring(pos, n);
        pos = n;
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
            pos++;
        }
        // An attribute without '=' gets the empty value.
        String value = "";
        if (pos < src.length() && src.charAt(pos) == '=') {
            pos++;
            while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
                pos++;
            }
            char q = pos < src.length() ? src.charAt(pos) : ' ';
            if (q == '"' || q == '\'') {
                int ve = src.indexOf(q, pos + 1);
                // A missing closing quote makes the value run to the end of the input.
                ve = ve < 0 ? src.length() : ve;
                value = src.substring(pos + 1, ve);
                pos = Math.min(src.length(), ve + 1);
            } else {
                int ve = pos;
                // Unquoted values end at '>' or whitespace.
                while (ve < src.length() && "> \t\r\n".indexOf(src.charAt(ve)) < 0) {
                    ve++;
                }
                value = src.substring(pos, ve);
                pos = ve;
            }
        }
        int id = AttrMap.idOf(name);
        // Names in AttrMap's table are also stored under their numeric id; every attribute is kept
        // by lower-case name as well, with entities decoded.
        if (id >= 0) {
            e.attributes.put(id, decode(value));
        }
        e.attributes.named.put(name.toLowerCase(), decode(value));
    }

    private void addText(Element cur, String text) {
        // Whitespace-only runs between tags are dropped; other text keeps its spaces.
        if (text.trim().length() > 0) {
            addRawText(cur, decode(text));
        }
    }

    private void addRawText(Element cur, String text) {
        Element t = new Element("#text");
        t.page = page;
        t.attributes.put(201, text);
        t.parent = cur;
        // The text is its own source, so getOuterHtml returns the text.
        t.source = text;
        t.end = text.length();
        cur.children.add(t);
    }

    /** Replaces the character entities of UIXML text. */
    static String decode(String s) {
        // Text without '&' comes back as the same string.
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            // An entity needs a ';' within nine characters after '&'; otherwise the '&' stays as
            // it is.
            if (semi > i && semi - i < 10) {
                String ent = s.substring(i + 1, semi);
                String r = ent.equals("lt") ? "<" : ent.equals("gt") ? ">" : ent.equals("amp") ? "&"
                    : ent.equals("quot") ? "\"" : ent.equals("apos") ? "'" : ent.equals("nbsp") ? " " : null;
                if (r == null && ent.startsWith("#")) {
                    try {
                        // Numeric entities may be decimal or hex: "&#65;" and "&#x41;" both give
                        // "A"; the number is cast to one char.
                        r = String.valueOf((char) (ent.startsWith("#x") ? Integer.parseInt(ent.substring(2), 16)
                            : Integer.parseInt(ent.substring(1))));
                    } catch (NumberFormatException ex) {
                        r = null;
                    }
                }
                // Unknown names and bad numbers keep the '&' and go on with the next character, so
                // the rest of the entity stays literal.
                if (r != null) {
                    b.append(r);
                    // One pass only: "&amp;lt;" becomes "&lt;", not "<".
                    i = semi;
                    continue;
                }
            }
            b.append(c);
        }
        return b.toString();
    }
}
