/*
 * Draws a row of an optional icon followed by one line of text, 1.5 font sizes high unless a
 * height is styled. A touch goes to handleClick on down, which shows the pressed highlight and
 * repaints when the view is enabled. onTouchUp then names this view as the click target when the
 * finger lifts inside. icon, viewMode and styleFlags are not set here and are left to callers or
 * subclasses.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.FontFactory;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.graphics.FontSpec;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.util.BitmapLoader;

/**
 * A row of an icon and a text (attribute text, else the element's text). With styleFlags bit 1 it
 * takes taps: pressed it is highlighted, and a tap inside calls onClick. viewMode is what a tap
 * does, for the subclasses; href is its link.
 */
public class ImageTextView extends HtmlNode {
    static final int PRESSED_COLOR = Color.rgb(0xCC, 0xE0, 0xFF);
    public int viewMode;
    public int styleFlags;
    /** The icon, once loaded. */
    public Bitmap icon;
    public String href;
    public String text;

    public ImageTextView(Element element) {
        super(element);
        href = getAttributes().getString(216, "");
        StringBuilder b = new StringBuilder(getAttributes().getString(201, ""));
        // The children's trimmed texts are used only when the text attribute is empty, and the
        // loop stops at the first child that yields any text.
        for (int i = 0; b.length() == 0 && i < element.getChildCount(); i++) {
            b.append(element.getChild(i).getAttributes().getString(201, "").trim());
        }
        text = b.toString();
    }

    public Bitmap loadImage(String path) {
        return BitmapLoader.loadBitmap(path, AppContext.getContext());
    }

    /** The page's file input or script file-choice value, when it listens for chosen paths. */
    public FileSelectListener getFileSelectListener() {
        HtmlPage page = getPage();
        // fileInput wins over fileChoiceValue when both are set; a value that is not a
        // FileSelectListener gives null.
        Object l = page.fileInput != null ? page.fileInput : page.fileChoiceValue;
        return l instanceof FileSelectListener ? (FileSelectListener) l : null;
    }

    FontSpec font() {
        return FontFactory.getInstance().getFont(0, style.getFontSize(16, getDpi()));
    }

    @Override
    public int measureSize(int model, Context context) {
        if (model == 0 || style.getProperty("height") != null) {
            return super.measureSize(model, context);
        }
        // Example: a 16 pixel font with paddings of 4 and 4 gives 24 + 4 + 4 = 32.
        return font().size * 3 / 2 + style.getPaddingTop(0, 0, 0) + style.getPaddingBottom(0, 0, 0);
    }

    @Override
    public void drawContent(Painter painter, BoxRect rect, Context context, LayoutListener listener) {
        if (isPressed) {
            painter.fillRect(rect, PRESSED_COLOR);
        } else {
            super.drawContent(painter, rect, context, listener);
        }
        FontSpec font = font();
        int x = rect.x + style.getPaddingLeft(0);
        // The icon is a square 1.5 font sizes wide, centred vertically. With a 16 pixel font it is
        // 24 pixels wide, and the text then starts 24 + 8 = 32 pixels right of the left padding.
        int iconSize = font.size * 3 / 2;
        int top = rect.y + (rect.height - iconSize) / 2;
        if (icon != null) {
            painter.drawImage(icon, new BoxRect(x, top, iconSize, iconSize));
            x += iconSize + font.size / 2;
        }
        painter.drawString(text, font, style.getColor(Color.BLACK, false), x, rect.y + (rect.height - font.size) / 2);
    }

    @Override
    public boolean handleClick(TouchDownEvent ev) {
        if ((styleFlags & 1) == 0 || isDisabled()) {
            return false;
        }
        isPressed = true;
        repaint();
        return true;
    }

    @Override
    public boolean onTouchUp(TouchUpEvent ev) {
        // The event is always consumed. Lifting inside an enabled view hands the view to the
        // engine as the click target. Lifting outside, or on a disabled view, clears the highlight
        // if it was shown.
        if (!isDisabled() && !isOutside(ev.x, ev.y)) {
            ev.result.target = this;
        } else if (isPressed) {
            isPressed = false;
            repaint();
        }
        return true;
    }
}
