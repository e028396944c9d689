/*
 * Holds the state every page view shares: element and attributes, the parent and child tree, the
 * style, the box rects, the measured sizes and the touch flags. The base hooks have default
 * behaviour: measure stores measureSize for width and height, and layoutView records the box.
 * paint fills the style background, onTouchDown records the point and defers to handleClick,
 * onTouchUp defers to handleLinkClick, and dispose releases the children before the view itself.
 * Lookups such as findChildById, getAppId and resolveUrl go through the page the element belongs
 * to, so they need the element to have a page.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.core.engine.BaseEvent;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.event.DataRequest;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.core.event.RepaintEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttrMap;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.dom.LinkTarget;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;

/**
 * A view of a page element. The engine calls one set of hooks on every view: initialize after
 * its children are built, measure / getExtent, layoutView, paint, onTouchDown / onTouchMove /
 * onTouchUp (then onClick on the view that took the click) and dispose. Hooks that views
 * override under other names (drawContent, handleClick, handleLinkClick, release, onRemoved)
 * are called from here.
 */
public class HtmlNode {
    final Element element;
    HtmlNode parent;
    public final ArrayList<HtmlNode> children = new ArrayList<HtmlNode>();
    public final AttrMap attributes;
    public ViewStyle cssStyle;
    public ViewStyle style;
    public BoxRect viewRect = new BoxRect();
    public BoxRect drawRect = new BoxRect();
    public int contentWidth;
    public int contentHeight;
    public int measuredWidth;
    public int measuredHeight;
    public boolean layoutValid;
    public boolean initialized;
    public boolean touchDown;
    public boolean isPressed;
    public boolean visible = true;
    public boolean isDestroyed;
    public int viewId;
    public String elementId = "";
    public String elementName = "";
    public Object linkOrigin;
    int downX;
    int downY;

    public HtmlNode(Element element) {
        // The style is built from the page's stylesheet rules for the element's class, used as a
        // "." selector, together with an inline style string. Without a page, a stylesheet or a
        // class, only the inline string is given. viewId is derived from elementId here and is not
        // recomputed when elementId is reassigned later.
        this.element = element;
        AttrMap m = attributes = element.getAttributes();
        elementId = m.getString(228, "");
        viewId = toViewId(elementId);
        HtmlPage page = getPage();
        String cls = m.getString(203, "");
        setStyle(new ViewStyle(page == null || page.styleSheet == null || cls.length() == 0 ? null
            : page.styleSheet.getRules("." + cls), m.getString(238, "")));
    }

    /** The view id of an element id: its number, else a hash of it. */
    public static int toViewId(String elementId) {
        // Example: "42" gives 42; "header" does not parse, so its hash masked with 0x7fffffff is
        // used, which keeps that id non-negative. A numeric id such as "-3" still parses to a
        // negative number.
        try {
            return Integer.parseInt(elementId);
        } catch (NumberFormatException e) {
            return elementId.hashCode() & 0x7fffffff;
        }
    }

    public void setStyle(ViewStyle s) {
        // Both fields refer to the same style object, so a change made through either one is seen
        // through the other.
        cssStyle = s;
        style = s;
    }

    public Element getElement() {
        return element;
    }

    public AttrMap getAttributes() {
        return element.getAttributes();
    }

    public HtmlPage getPage() {
        return element.page;
    }

    public HtmlPage getHtmlPage() {
        return getPage();
    }

    public HtmlNode getParent() {
        return parent;
    }

    public void setParent(HtmlNode parent) {
        this.parent = parent;
    }

    public int getType() {
        return element.getTagType();
    }

    public int getTypeId() {
        return getType();
    }

    public String getElementId() {
        return elementId;
    }

    public String getAppId() {
        return getPage().appId;
    }

    public String getModelScope() {
        return getAppId();
    }

    public int getDpi() {
        return AppContext.getContext().getResources().getDisplayMetrics().densityDpi;
    }

    public double getZoom() {
        return 1.0;
    }

    public String getOuterHtml() {
        return element.getOuterHtml();
    }

    /** The url relative to the page's base, as the page resolves it. */
    public String resolveUrl(String url) {
        return getPage().resolveUrl(url);
    }

    /** Runs a script url in this view's page script; false for any other url. */
    public boolean handleScriptUrl(String url) {
        return getPage().runScriptUrl(url);
    }

    public LinkTarget createLinkTarget(String url, String target, String params, String mode) {
        if (url == null || url.length() == 0) {
            return null;
        }
        LinkTarget t = new LinkTarget();
        t.url = url;
        t.target = target;
        t.params = params;
        t.mode = mode;
        return t;
    }

    /** Sends a request to component id. */
    public boolean aSend(int id, BaseEvent request, Context context) {
        request.page = getPage();
        return ComponentRegistry.getInstance().post(id, request, context);
    }

    public void postRequest(DataRequest request) {
        AppContext.getInstance().dispatchEvent(this, request, getPage());
    }

    public void repaint() {
        RepaintEvent e = new RepaintEvent();
        // The event carries viewRect itself, not a copy, so a later layout that changes it also
        // changes the area the event names.
        e.rect = viewRect;
        AppContext.getInstance().dispatchEvent(this, e, getPage());
    }

    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }

    void resetState() {
        touchDown = false;
        isPressed = false;
    }

    /** True when (x, y) is further than a few pixels from where the touch went down. */
    public boolean isMoved(int x, int y) {
        // Each axis is checked on its own against a 10 pixel threshold. With the touch down at
        // (100, 100), the point (108, 111) counts as moved because y differs by 11.
        return Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10;
    }

    public boolean isOutside(int x, int y) {
        return !viewRect.contains(x, y);
    }

    public boolean isDisabled() {
        // A view counts as disabled as soon as the attribute is present, whatever its value;
        // fullscreen, by contrast, needs the value "true" in any letter case.
        return getAttributes().named.containsKey("disabled");
    }

    public boolean isFullScreen() {
        return "true".equalsIgnoreCase(getAttributes().named.get("fullscreen"));
    }

    public boolean isObscured() {
        return getPage().isCovered();
    }

    /** The height the style sets, or the screen's height. */
    public int getContentHeight(boolean inner) {
        // The screen height is passed both as the default and as the base length, so a view with
        // no styled height reports the full screen height.
        int screen = AppContext.getContext().getResources().getDisplayMetrics().heightPixels;
        return style.getLength("height", screen, screen);
    }

    /** The view with that id in this view's page, or null. */
    public HtmlNode findChildById(int id) {
        // Searches the whole page from its body, not only this view's subtree. findById walks
        // depth first, so when ids are duplicated the first view in document order wins.
        return getPage().body == null ? null : getPage().body.findById(id);
    }

    HtmlNode findById(int id) {
        if (viewId == id) {
            return this;
        }
        for (HtmlNode c : children) {
            HtmlNode f = c.findById(id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    // ---- hooks the engine calls ----

    public void initialize(HtmlNode parent, Context context) {
    }

    public void measure(int parentWidth, int parentHeight, int widthSpec, int heightSpec, Context context) {
        contentWidth = measureSize(0, context);
        contentHeight = measureSize(1, context);
    }

    /** Model 0 the width, 1 the height this view wants: its style's, else the parent's width and no height. */
    public int measureSize(int model, Context context) {
        // The parent's width comes from its viewRect, so the parent must be laid out before this
        // view is measured; a root view uses the screen width. The width defaults to the full
        // parent width and the height to 0, so an unstyled view is as wide as its parent and flat
        // until a subclass measures its content.
        int pw = parent == null ? AppContext.getContext().getResources().getDisplayMetrics().widthPixels : parent.viewRect.width;
        return model == 0 ? style.getLength("width", pw, pw) : style.getLength("height", 0, pw);
    }

    public int getExtent(int axis, Context context) {
        return axis == 1 ? contentHeight : contentWidth;
    }

    public void layoutView(int x, int y, int width, int height, Context context) {
        viewRect.set(x, y, width, height);
    }

    public void paint(Painter painter, BoxRect rect, Context context, LayoutListener listener) {
        drawContent(painter, rect, context, listener);
    }

    public void drawContent(Painter painter, BoxRect rect, Context context, LayoutListener listener) {
        // A colour of 0 means no background, so nothing is filled and whatever was painted
        // underneath shows through.
        int bg = style.getColor(0, true);
        if (bg != 0) {
            painter.fillRect(rect, bg);
        }
    }

    public boolean onTouchDown(TouchDownEvent ev) {
        // The down point is stored before handleClick runs, so that isMoved can compare later
        // touch points with it even when handleClick declines the touch.
        downX = ev.x;
        downY = ev.y;
        return handleClick(ev);
    }

    public boolean handleClick(TouchDownEvent ev) {
        return false;
    }

    public boolean onTouchMove(TouchMoveEvent ev) {
        return false;
    }

    public boolean onTouchUp(TouchUpEvent ev) {
        return handleLinkClick(ev);
    }

    public boolean handleLinkClick(TouchUpEvent ev) {
        return false;
    }

    public boolean onClick() {
        return false;
    }

    public boolean onKeyDown(int keyCode, Context context) {
        return false;
    }

    public boolean handleEvent(BaseEvent event) {
        return false;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public void onHide() {
    }

    public void onPropertyChanged(String property, Object oldValue, int model) {
    }

    public boolean reload(boolean force) {
        return true;
    }

    public void reload() {
        reload(true);
    }

    public void dispose() {
        // Children are disposed before this view releases itself, depth first, so a view's
        // onRemoved runs after the onRemoved of all its descendants.
        for (HtmlNode c : children) {
            c.dispose();
        }
        release();
    }

    public void release() {
        onRemoved();
    }

    public void onRemoved() {
    }
}
