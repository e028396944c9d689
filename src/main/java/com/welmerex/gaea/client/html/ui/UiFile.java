package com.welmerex.gaea.client.html.ui;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.dom.HtmlParser;

/** A UIXML file read for the page it will be shown in (null: not yet shown). */
public class UiFile {
    final HtmlPage page;
    private Element root;

    public UiFile(HtmlPage page) {
        this.page = page;
    }

    /** Parses the file; its root element, or null when it holds none. */
    public Element parse(String uixml) {
        HtmlParser parser = new HtmlParser(page);
        parser.parse(uixml);
        root = parser.getRoot();
        return root;
    }

    public Element getRoot() {
        return root;
    }
}
