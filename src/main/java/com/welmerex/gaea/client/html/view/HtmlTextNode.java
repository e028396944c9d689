package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.FontFactory;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.graphics.FontSpec;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.ViewStyle;

/**
 * Text of a block, wrapped to the block's width, as high as its lines, in the colour, size,
 * weight and alignment of the nearest block that sets each.
 */
public class HtmlTextNode extends HtmlNode {
    public HtmlTextNode(Element element) {
        super(element);
    }

    String getText() {
        return attributes.getString(201, "").trim().replaceAll("\\s+", " ");
    }

    /** The text's style: each property from the nearest of its blocks that sets it. */
    ViewStyle getTextStyle() {
        ViewStyle s = new ViewStyle();
        for (HtmlNode n = parent; n != null; n = n.getParent()) {
            for (String key : n.style.properties.keySet()) {
                if (!s.properties.containsKey(key)) {
                    s.properties.put(key, n.style.getProperty(key));
                }
            }
        }
        return s;
    }

    FontSpec getFont(ViewStyle s) {
        return FontFactory.getInstance().getFont(s.getFontStyle(0) | s.getStyleFlags(),
            s.getFontSize(AppUtil.scaleSize(1.0, getDpi()), getDpi()));
    }

    @Override
    public void measure(int parentWidth, int parentHeight, int widthSpec, int heightSpec, Context context) {
        contentWidth = parentWidth;
        contentHeight = AppContext.getPainter().measureHeight(getFont(getTextStyle()), getText(), parentWidth, -1, null);
    }

    @Override
    public void drawContent(Painter painter, BoxRect rect, Context context, LayoutListener listener) {
        ViewStyle s = getTextStyle();
        painter.drawText(getText(), s.getColor(Color.BLACK, false), viewRect, s.getTextAlign(0), 0, getFont(s), -1, null);
    }
}
