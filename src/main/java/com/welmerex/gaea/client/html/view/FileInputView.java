/*
 * Shows a chosen file path in a bordered box and lets a tap pick another. The tap opens a
 * file-browser page through DirectoryView.openBrowser and sets this view as that page's fileInput.
 * onFileSelected, the FileSelectListener call, then sets filePath and the shown text and repaints.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;

import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.Element;

/**
 * A file input (&lt;fileinput filepath dirpath filename url&gt;): shows the chosen path; a tap opens
 * a file-browser page (the page at url, else a list of dirpath) whose choice fills it.
 */
public class FileInputView extends ImageTextView implements FileSelectListener {
    public String filePath;

    public FileInputView(Element element) {
        super(element);
        styleFlags |= 1;
        // putIfAbsent keeps any padding the element's style already sets, and 8px is used only
        // when none is given.
        style.properties.putIfAbsent("padding", "8px");
        filePath = getAttributes().getString(267, "");
        // With no filepath attribute, the element's own text stays.
        text = filePath.length() > 0 ? filePath : text;
    }

    public void setFilePath(String path) {
        filePath = path;
        text = path;
        repaint();
    }

    public void onFileSelected(String path, Context context) {
        setFilePath(path);
    }

    @Override
    public boolean onClick() {
        // Clears the pressed look before the browser page opens over this one.
        isPressed = false;
        repaint();
        HtmlPage browser = DirectoryView.openBrowser(getAttributes().getString(288, ""),
            getAttributes().getString(265, ""), getAttributes().getString(664, ""), getAppId());
        if (browser != null) {
            browser.fileInput = this;
        }
        // False when openBrowser opened no new page.
        return browser != null;
    }

    @Override
    public void drawContent(Painter painter, BoxRect rect, Context context, LayoutListener listener) {
        // A one-pixel grey border: the white fill is inset by one, so grey shows only at the edge,
        // and the text draws inside.
        painter.fillRect(rect, Color.GRAY);
        BoxRect inner = new BoxRect(rect);
        inner.inset(1);
        painter.fillRect(inner, Color.WHITE);
        super.drawContent(painter, inner, context, listener);
    }
}
