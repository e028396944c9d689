/*
 * Holds one UIXML page. load parses the markup, collects title, style rules, base href and script
 * from the children of head and of the root, builds a view tree from body, and then runs the
 * collected script. Its PageFrame, which links itself through frame, calls layout, paint and
 * hitTest. Links and closing are posted as events to component 0. Per-app key/value storage sits
 * in shared preferences, and a bitmap the size of the frame serves as both canvas and snapshot.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.page.PageFrame;
import com.welmerex.gaea.client.html.css.StyleSheet;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.LinkTarget;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.AnimatedGridView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.DirectoryView;
import com.welmerex.gaea.client.html.view.ColumnChartView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.EfontView;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.FileChooserView;
import com.welmerex.gaea.client.html.view.FileInputView;
import com.welmerex.gaea.client.html.view.HtmlBlockNode;
import com.welmerex.gaea.client.html.view.HtmlNode;
import com.welmerex.gaea.client.html.view.HtmlTextNode;
import com.welmerex.gaea.client.html.view.HtmlViewBase;
import com.welmerex.gaea.client.html.view.PanelView;
import com.welmerex.gaea.client.html.view.ScrollContainerView;
import com.welmerex.gaea.client.mam.html5.MamHtml5PageView;

import org.json.JSONArray;

/** A UIXML page: its element tree, views, style sheet, script and storage. */
public class HtmlPage {
    /**
     * Also names the shared-preferences file of storage(), so pages of the same app share stored
     * values.
     */
    public String appId = "default";
    public String pageId = "";
    public String pageUrl = "";
    public String pagePath = "";
    public String windowId = "0";
    public String windowName = "";
    public String baseHref = "";
    public String charset = "";
    public String title = "";
    public String slideDirection = "";
    public String screenOrientation = "";
    public Object requestTag;
    public Element root;
    public HtmlBlockNode body;
    public StyleSheet styleSheet = new StyleSheet();
    public JScript jscript;
    /**
     * Set by the PageFrame constructor; null until the page is shown in a frame.
     */
    public PageFrame frame;
    public HtmlViewBase html5View;
    public ExmobiWebView activeWebView;
    public ExmobiWebView backMonitorView;
    public HtmlNode focusView;
    public HtmlNode fileInput;
    public Object fileChoiceValue;
    public Object previewSource;
    public Object overlay;
    public HtmlPage mainPage;
    public HtmlPage leftPage;
    public HtmlPage rightPage;
    public boolean embedded;
    public boolean suspended;
    public boolean isTransitioning;
    public boolean hasWebView;
    public boolean fullScreenWebView;
    public boolean isHtml5Page;
    public boolean bridgeEnabled;
    /**
     * Drawing buffer, made lazily by getCanvas and replaced when the frame's size changes.
     */
    private Bitmap buffer;
    private Canvas bufferCanvas;

    public static Context getContext() {
        return AppContext.getContext();
    }

    /** Parses the page, builds its views and runs its script. */
    public void load(String content) {
        HtmlParser parser = new HtmlParser(this);
        parser.parse(content);
        root = parser.getRoot();
        // Empty input, or input with only text, gives no root; an empty html element keeps the
        // lookups below working.
        if (root == null) {
            root = new Element("html");
        }
        // Attribute 830 is bridge. A missing or empty value gives false; otherwise only "true", in
        // any case, gives true.
        bridgeEnabled = root.getAttributes().getBoolean(830, false);
        Element head = root.findChild("head");
        StringBuilder script = new StringBuilder();
        // Title, style, script and base are taken from head and also from direct children of the
        // root; a missing head is skipped by the null test.
        for (Element part : new Element[]{head, root}) {
            for (int i = 0; part != null && i < part.getChildCount(); i++) {
                Element e = part.getChild(i);
                String text = e.getAttributes().getString(201, "");
                String name = e.getTagName().toLowerCase();
                if (name.equals("title")) {
                    // The title is the text of the title element's first child, which the parser
                    // makes a text element holding attribute 201.
                    title = e.getChildCount() > 0 ? e.getChild(0).getAttributes().getString(201, "") : "";
                } else if (name.equals("style")) {
                    // Each style element adds its rules to the same sheet, so later elements merge
                    // into earlier ones.
                    styleSheet.parse(text);
                } else if (name.equals("script")) {
                    // Scripts are joined in document order, head first, and run once, after the
                    // view tree exists.
                    script.append(text).append('\n');
                } else if (name.equals("base")) {
                    baseHref = e.getAttributes().getString(216, "");
                }
            }
        }
        Element bodyElement = root.findChild("body");
        // A page without a body element still gets an empty one, so build always has a body to
        // start from.
        if (bodyElement == null) {
            bodyElement = new Element("body");
            bodyElement.page = this;
        }
        // Created before build, so views can reach the page's script while they initialize.
        jscript = new JScript(this);
        body = (HtmlBlockNode) build(bodyElement, null);
        jscript.run(script.toString());
    }

    /** The view of a tag: the engine's views by tag type, a block for any other element. */
    public HtmlNode createView(Element e) {
        // Type numbers come from Element's tag table, e.g. 147 for webview and 150 for report;
        // head, title and any unknown tag (type 0) become plain blocks.
        switch (e.getTagType()) {
            case 3: return new BodyView(e);
            case 14: return new DivView(e);
            case 15: return new PanelView(e);
            case 22: return new ScrollContainerView(e);
            case 143: return new EfontView(e);
            case 147: return new ExmobiWebView(e);
            case 170: return new MamHtml5PageView(e);
            case 116: return new FileChooserView(e);
            case 117: return new DirectoryView(e);
            case 118: return new FileInputView(e);
            case 160: return new AnimatedGridView(e);
            case 150: return new ColumnChartView(e);
            case 45: return new HtmlTextNode(e);
            default: return new HtmlBlockNode(e);
        }
    }

    /**
     * Builds depth first. The parent is set before the children are made, and initialize runs only
     * after all children are attached, so a child initializes before its parent.
     */
    private HtmlNode build(Element e, HtmlNode parent) {
        HtmlNode view = createView(e);
        view.setParent(parent);
        for (int i = 0; i < e.getChildCount(); i++) {
            view.children.add(build(e.getChild(i), view));
        }
        view.initialize(parent, getContext());
        return view;
    }

    /** Lays the body out in a width x height frame, below top. */
    public void layout(int top, int width, int height) {
        Context ctx = getContext();
        // Measures first, then places the body at top so it starts under the title bar.
        body.measure(width, height, width, -1, ctx);
        // The height is never less than the space under the bar: an 800 px frame with a 120 px bar
        // gives at least 680, and more when the body's extent is larger.
        body.layoutView(0, top, width, Math.max(height - top, body.getExtent(1, ctx)), ctx);
    }

    public void paint(Painter painter, LayoutListener listener) {
        body.paint(painter, new BoxRect(body.viewRect), getContext(), listener);
    }

    /** The deepest visible view at (x, y). */
    public HtmlNode hitTest(int x, int y) {
        HtmlNode hit = null;
        HtmlNode n = body;
        // Descends while the point is inside; a point outside the body gives null.
        while (n != null && n.viewRect.contains(x, y)) {
            hit = n;
            HtmlNode next = null;
            // Children are checked last to first, so of overlapping siblings the later one wins.
            // Invisible children are passed over, though the body itself is not checked for
            // visibility.
            for (int i = n.children.size() - 1; i >= 0 && next == null; i--) {
                HtmlNode c = n.children.get(i);
                if (c.visible && c.viewRect.contains(x, y)) {
                    next = c;
                }
            }
            n = next;
        }
        return hit;
    }

    /** A url relative to the base href or this page's folder; urls with a scheme stay as they are. */
    public String resolveUrl(String url) {
        // Null and empty urls, absolute paths and urls with a scheme such as http: or assets: are
        // not joined to a base; null becomes the empty string.
        if (url == null || url.length() == 0 || url.startsWith("/") || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            url = url == null ? "" : url;
        } else {
            // Joins onto the folder of the base: base "a/b/page.uixml" and url "x.png" give
            // "a/b/x.png". A base without a slash leaves the url alone.
            String base = baseHref.length() > 0 ? baseHref : pagePath;
            int slash = base.lastIndexOf('/');
            url = slash < 0 ? url : base.substring(0, slash + 1) + url;
        }
        // bundled files are at the path a web view reads them from
        return url.startsWith("assets:/") ? ASSET_PATH + url.substring(8) : url;
    }

    /**
     * Prefix that resolveUrl puts in place of "assets:/": "assets:/a/b.html" becomes
     * "/android_asset/a/b.html".
     */
    public static final String ASSET_PATH = "/android_asset/";

    /** Runs a script: or javascript: url in this page's script; false for any other url. */
    public boolean runScriptUrl(String url) {
        // The script is the text after the first colon: for "javascript:go(1)", the call passed to
        // the script is "go(1)".
        if (url == null || !(url.startsWith("script:") || url.startsWith("javascript:"))) {
            return false;
        }
        // The url still counts as handled when the page has no script.
        if (jscript != null) {
            jscript.callJSFunction(url.substring(url.indexOf(':') + 1));
        }
        return true;
    }

    /** Opens a link: script urls run in this page's script, any other url opens as a page. */
    public void openLink(LinkTarget target, HtmlNode source, boolean replace, Context context) {
        // Script urls never reach the page component.
        if (runScriptUrl(target.url)) {
            return;
        }
        PageRequest req = new PageRequest();
        req.url = target.url;
        req.owner = source;
        req.page = this;
        // Posted to component 0, the page renderer, which receives the url together with this page
        // and the source view as owner.
        ComponentRegistry.getInstance().post(0, req, context);
    }

    public void close(Context context, boolean animate) {
        ClosePageEvent e = new ClosePageEvent();
        e.page = this;
        // Closing is also posted to component 0 rather than acting on the frame here.
        ComponentRegistry.getInstance().post(0, e, context);
    }

    public PageFrame getPageView() {
        return frame;
    }

    public ViewGroup getContainer() {
        return frame;
    }

    public ViewGroup getContentLayout() {
        return getContainer();
    }

    /** True when another page is shown over this one. */
    public boolean isCovered() {
        // A page without a frame is never covered.
        return frame != null && frame.renderer.getCurrentFrame() != frame;
    }

    /** The page's own drawing buffer, the size of its frame. */
    public Canvas getCanvas(BoxRect rect) {
        // Null until the frame has been laid out with a non-zero size.
        if (frame == null || frame.getWidth() == 0 || frame.getHeight() == 0) {
            return null;
        }
        // Recreated on any size change, which drops the previous picture.
        if (buffer == null || buffer.getWidth() != frame.getWidth() || buffer.getHeight() != frame.getHeight()) {
            buffer = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
        return bufferCanvas;
    }

    /** The last picture of the page, null before it was first drawn. */
    public Bitmap getSnapshot(BoxRect rect) {
        // The same bitmap getCanvas draws into; it stays null until getCanvas first succeeds.
        return buffer;
    }

    // ---- page storage, kept per app ----

    private SharedPreferences storage() {
        // One private preferences file per app, so all pages with the same appId share values.
        return getContext().getSharedPreferences("storage_" + appId, Context.MODE_PRIVATE);
    }

    public String getStorageValue(String key) {
        // A missing key reads as the empty string, so an empty stored value and no value look the
        // same.
        return storage().getString(key, "");
    }

    public boolean setStorageValue(String key, String value) {
        // commit writes synchronously and returns whether the write succeeded.
        return storage().edit().putString(key, value).commit();
    }

    public boolean removeStorageValue(String key) {
        return storage().edit().remove(key).commit();
    }

    /** The array as JSON text, "[]" when there is none. */
    public String getStorageArray(String key) {
        // Arrays live under "[]" + key, so an array and a plain value with the same key do not
        // overwrite each other.
        return storage().getString("[]" + key, "[]");
    }

    public boolean setStorageArray(String key, String[] values) {
        // Stored as JSON text, the form getStorageArray returns.
        JSONArray a = new JSONArray();
        for (String v : values) {
            a.put(v);
        }
        return storage().edit().putString("[]" + key, a.toString()).commit();
    }

    public boolean removeStorageArray(String key) {
        return storage().edit().remove("[]" + key).commit();
    }
}
