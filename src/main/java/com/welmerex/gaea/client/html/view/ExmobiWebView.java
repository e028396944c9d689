/*
 * Embeds an Android WebView in the page's view tree and keeps it in step with layout and painting.
 * Attributes read at construction set the start URL, the callback names and the flags. Attaching
 * creates the WebView, registers the script bridges and queues the first load. Each paint either
 * draws the page snapshot while the page is covered, suspended or animating, or shows the live
 * WebView and posts a layout sized to the part not clipped by an ancestor container.
 * Native-to-page messages go out as javascript: URLs that dispatch DOM events or call bridge
 * functions, and per-call locks in callbackLocks are filled and notified by onBridgeReturn.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.common.WebViewHost;
import com.welmerex.gaea.client.core.engine.BaseEvent;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.event.LayoutListener;
import com.welmerex.gaea.client.core.engine.ViewInfoEvent;
import com.welmerex.gaea.client.core.page.PageFrame;
import com.welmerex.gaea.client.core.render.PageRenderer;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlSpecialPage;
import com.welmerex.gaea.client.html.dom.AttrMap;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.util.HtmlUtil;
import com.welmerex.gaea.client.html.js.JSWebviewViewValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapLoader;

import java.util.Hashtable;

public class ExmobiWebView extends BaseView implements WebViewHost {
    ProgressBar progressBar;
    /**
     * The three script texts are read once, when the class loads, using the application context,
     * and every instance shares them; MyWebClient injects them after a page finishes.
     */
    static final String bridgeScript = BitmapLoader.readText("data/sys/bridge.js", AppContext.getContext());
    static final String bridgeClientScript = BitmapLoader.readText("data/sys/bridgeclient.js", AppContext.getContext());
    public static boolean isDebug = false;
    static boolean isFullScreen = false;
    static final String injectBrowserScript = BitmapLoader.readText("data/sys/injectBrowser.js", AppContext.getContext());
    /**
     * Inline markup from the attributes, replaced in loadHtml by the first child's content when
     * there is a child; it is loaded only if text remains after HTML is stripped.
     */
    private String htmlContent = "";
    public boolean isLocalFile;
    public boolean transparentBackground;
    private int progressColor;
    final String fileUrlPrefix = "file:";
    public String startUrl;
    /**
     * Names of script functions on the page's JScript that MyWebClient calls when a page finishes
     * and when a load fails; an empty name means no call.
     */
    String pageFinishedFunc;
    String errorFunc;
    String notifyFunc;
    boolean builtInZoomEnabled = false;
    boolean backMonitorEnabled = false;
    public boolean pushEnabled = false;
    public boolean defaultFlagEnabled = true;
    public String resolvedUrl;
    /**
     * Guards loadHtml so inline content is loaded at most once per instance.
     */
    boolean initialized;
    public WebView webView;
    /**
     * Locks for pending synchronous bridge calls, keyed by call id; onBridgeReturn looks up the
     * lock, stores the return value and notifies its waiter.
     */
    Hashtable<Long, BridgeCallLock> callbackLocks = new Hashtable<Long, BridgeCallLock>();
    long lastCallTime = -1;
    ViewGroup customViewContainer = null;
    View customView = null;
    WebChromeClient.CustomViewCallback customViewCallback = null;
    /**
     * Set when the view is hidden or painted from the snapshot; the next live paint with no
     * overlay calls notifyViewInfo again, which clears it.
     */
    boolean pendingStart = false;
    /**
     * Attributes are read at once, so getAttributes and getPage must already work for the node
     * passed to super.
     */
    public ExmobiWebView(Element node) {
        super(node);
        initFromAttributes();
    }
    /**
     * The stripped text only tests for visible content; the original markup is what gets loaded.
     * With no baseUrl, "file:" is the base, so relative references in the markup resolve against
     * the file scheme.
     */
    private void loadHtml() {
        if (!initialized) {
            initialized = true;
            if (children.size() > 0) {
                htmlContent = children.get(0).attributes.getString(201, "");
            }
            if (htmlContent != null && htmlContent.length() > 0 && webView != null) {
                String pageContent = HtmlUtil.stripHtml(htmlContent);
                if (pageContent.length() != 0) {
                    if (baseUrl != null && baseUrl.length() > 0) {
                        webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "utf-8", null);
                    } else {
                        webView.loadDataWithBaseURL("file:", htmlContent, "text/html", "utf-8", null);
                    }
                    webView.invalidate();
                }
            }
        }
    }
    /**
     * Exposes four native objects to page scripts under the global names given. initWebView calls
     * this before queuing the first load, so the objects exist for the first page.
     */
    private void addJavascriptBridges() {
        webView.addJavascriptInterface(new ScriptBridge(this), "nativePage");
        webView.addJavascriptInterface(new StorageBridge(this), "adapterCache");
        webView.addJavascriptInterface(new SyncCallBridge(this), "NativeBridge");
        webView.addJavascriptInterface(new JsLogBridge(this), "Log");
    }
    /**
     * True when the renderer's current frame shows a page other than the one this view belongs to.
     * For a special page, true only when its main, left and right pages are all set and all differ
     * from pageRef. A missing renderer, frame or page gives false. showWebView uses this to avoid
     * moving the WebView while another page is in front.
     */
    private boolean hasForeignPage() {
        PageRenderer rd = (PageRenderer) ComponentRegistry.getInstance().get(0);
        if (rd != null) {
            PageFrame p = rd.getCurrentFrame();
            if (p != null) {
                HtmlPage currentPage = p.getPage();
                if (currentPage instanceof HtmlSpecialPage) {
                    if (currentPage.mainPage != null && currentPage.mainPage != pageRef
                        && currentPage.leftPage != null && currentPage.leftPage != pageRef
                        && currentPage.rightPage != null && currentPage.rightPage != pageRef) {
                        return true;
                    }
                } else if (currentPage != null && currentPage != pageRef) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Walks up to the nearest ancestor of one of the listed types and copies its content rectangle
     * into clipRect. Type 3 is read as a BodyView, a DivView gives its contentRect, and any other
     * match is cast to PanelView. With no such ancestor, clipRect keeps its previous value.
     */
    private void updateClipRect() {
        BaseView p = getParentView();
        while (p != null) {
            int t = p.getType();
            if (t == 3 ||
                t == 14 ||
                t == 15 ||
                t == 22 ||
                t == 23 ||
                t == 32) {
                if (t == 3) {
                    BodyView v = (BodyView) p;
                    clipRect.set(v.getContentRect());
                } else if (p instanceof DivView) {
                    DivView div = (DivView) p;
                    clipRect.set(div.contentRect);
                } else {
                    PanelView hp = (PanelView) p;
                    clipRect.set(hp.contentRect);
                }
                break;
            }
            p = p.getParentView();
        }
    }
    /**
     * Changes the given drawable in place and returns the same object: gradient layers become
     * transparent and clip layers get progressColor as a SRC_OVER colour filter.
     */
    private Drawable tintDrawable(Drawable drawable, boolean isProgress) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable)drawable).setColor(Color.TRANSPARENT);
        } else if (drawable instanceof ClipDrawable) {
            ((ClipDrawable)drawable).setColorFilter(progressColor, PorterDuff.Mode.SRC_OVER);
        }
        return drawable;
    }
    /**
     * Passes a script's return value to the thread waiting on that call id's lock. retValue is set
     * before notify, inside the same monitor, so the woken thread sees the value. An unknown id is
     * only logged.
     */
    public void onBridgeReturn(long callId, String retValue) {
        Log.i("webviewtest", "HtmlView----jsFunction_bridgeReturnStr callId:" + callId + " retValue:" + retValue);
        BridgeCallLock lock = callbackLocks.get(callId);
        if (lock == null) {
            Log.e("webviewtest", " HtmlView----jsFunction_bridgeReturnStr can not find sync lock, callid is " + callId);
        } else {
            synchronized (lock) {
                lock.retValue = retValue;
                lock.notify();
            }
        }
    }
    /**
     * Forwards a bridge request to the page's JScript function named functionName. It passes a
     * wrapper for this view first, then the call id and the string fields in the order given.
     * Nothing happens if the page has no script engine.
     */
    public void callJsOnUi(final long callId,
        final String functionName,
        final String oper,
        final String requestParams,
        final String subType,
        final String subIndex,
        final String subIdType,
        final String timeStamp,
        final String hasCallBack) {
        Log.i("webviewtest", "HtmlView----_call_retStr_uithread " + oper + "," +
            requestParams + "," + subType + "," +
            subIndex + "," + subIdType + "," + timeStamp + "," + hasCallBack + ", thread is " + Thread.currentThread().getId());
        JScript js = getPage().jscript;
        if (js != null) {
            JSWebviewViewValue wv = new JSWebviewViewValue();
            wv.setView(this);
            js.callJSFunction(functionName, new Object[]{wv, Long.valueOf(callId), oper, requestParams, subType, subIndex, subIdType, timeStamp, hasCallBack});
        }
    }
    /**
     * Builds the WebView, a thin progress bar laid over it, the settings and the clients. The
     * default user agent is extended with the client version and the current network type. An
     * IllegalStateException is only logged, which can leave webView created but only partly
     * configured.
     */
    public void initWebView(Context context) {
        try {
            webView = new InnerWebView(this, context);
            if (transparentBackground) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The progress bar layout is looked up by resource name at run time, and the layers of
            // its progress drawable are tinted in place.
            progressBar = (ProgressBar)layoutInflater.inflate(AppUtil.getResourceId(context, "R.layout.exmobi_progressbar_webview"), null);
            Drawable drawable = progressBar.getProgressDrawable();
            if (null != drawable && drawable instanceof LayerDrawable) {
                LayerDrawable ldrawable = (LayerDrawable)drawable;
                int numberLayers = ldrawable.getNumberOfLayers();
                Drawable newProgressDrawables[] = new Drawable[numberLayers];
                int id;
                for (int i = 0; i < numberLayers; ++i) {
                    id = ldrawable.getId(i);
                    newProgressDrawables[i] = tintDrawable(ldrawable.getDrawable(i), (id == android.R.id.progress || id == android.R.id.secondaryProgress));
                }
            }
            // The bar spans the WebView's width at a fixed height of 3 pixels and starts hidden.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 3);
            webView.addView(progressBar, params);
            progressBar.setVisibility(View.GONE);
            webView.setId(viewId);
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(builtInZoomEnabled);
            webSettings.setNeedInitialFocus(false);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            String userAgent = webSettings.getUserAgentString();
            userAgent += " ExMobi/";
            AppConfig.getInstance();
            userAgent += AppConfig.clientVersion;
            userAgent += " Network/";
            userAgent += AppUtil.getNetworkType(context);
            webSettings.setUserAgentString(userAgent);
            webSettings.setLoadWithOverviewMode(true);
            // loadUrl only posts a UrlLoadTask to the handler. Called on the handler's thread, the
            // real load runs after this method returns, so the clients set below are already in
            // place.
            addJavascriptBridges();
            loadUrl(resolvedUrl);
            webView.setWebViewClient(new MyWebClient(this));
            webView.setWebChromeClient(new WebViewChromeClient(this, context));
            webView.setDownloadListener(new WebViewDownloadListener(this, context));
        } catch (IllegalStateException e) {
            Log.e("HtmlView", "init web  ");
            e.printStackTrace();
        }
    }
    @Override
    public int getTypeId() {
        return 147;
    }
    @Override
    public String getElementId() {
        return elementId;
    }
    /**
     * Makes the WebView visible and dispatches a ViewInfoEvent carrying the WebView, the cached
     * URL, the local-file flag, the view id and the current viewRect. Then it clears pendingStart.
     */
    public void notifyViewInfo() {
        if (this.webView != null && this.webView.getVisibility() != View.VISIBLE) {
            this.webView.setVisibility(View.VISIBLE);
        }
        ViewInfoEvent ve = new ViewInfoEvent();
        WebViewInfo webViewInfo = new WebViewInfo();
        webViewInfo.webView = this.webView;
        webViewInfo.fullUrl = fullUrlCache;
        webViewInfo.isLocalFile = isLocalFile;
        webViewInfo.viewId = viewId;
        ve.rect.set(viewRect);
        ve.payload = webViewInfo;
        AppContext.getInstance().dispatchEvent(this, ve, getPage());
        pendingStart = false;
    }
    /**
     * Model 0 gives the screen width minus the horizontal padding of an enclosing BodyView,
     * looking through one scroll container. For example, width 1080 with 16 padding on each side
     * gives 1048. Model 1 gives the content height minus the body's vertical padding and this
     * view's own top and bottom padding. Any change marks the layout invalid, so the next paint
     * reinitialises; other models return 0.
     */
    @Override
    public int measureSize(int model, Context context) {
        int v = 0;
        switch(model) {
        case 0:
            int oldWidth = measuredWidth;
            measuredWidth = AppUtil.getScreenWidth();
            BaseView p = getParentView();
            if (p instanceof ScrollContainerView) {
                p = p.getParentView();
            }
            if (p != null && p instanceof BodyView) {
                BodyView body = (BodyView)p;
                measuredWidth = measuredWidth - (body.padding.left + body.padding.right);
            }
            if (oldWidth != measuredWidth) {
                layoutValid = false;
            }
            v = measuredWidth;
            break;
        case 1:
            int oldHeight = measuredHeight;
            measuredHeight = getContentHeight(false);
            p = getParentView();
            if (p instanceof ScrollContainerView) {
                p = p.getParentView();
            }
            if (p != null && p instanceof BodyView) {
                BodyView body = (BodyView)p;
                measuredHeight = measuredHeight - (body.padding.top + body.padding.bottom);
            }
            int topSpace = style.getPaddingTop(0, 0, 0);
            int bottomSpace = style.getPaddingBottom(0, 0, 0);
            measuredHeight = measuredHeight - topSpace;
            measuredHeight = measuredHeight - bottomSpace;
            if (oldHeight != measuredHeight) {
                layoutValid = false;
            }
            v = measuredHeight;
            break;
        }
        return v;
    }
    @Override
    public void layoutView(int x, int y, int width, int height, Context context) {
        super.layoutView(x, y, width, height, context);
    }
    public void sendMenuMonitor() {
        String js = "javascript:var e = document.createEvent('HTMLEvents');var evt = 'menumonitor';e.initEvent(evt, false, true);document.dispatchEvent(e);";
        webView.loadUrl(js);
    }
    /**
     * The first paint after the layout becomes invalid creates the WebView if needed, loads the
     * inline HTML and publishes the view info. Then clipRect is refreshed. The snapshot replaces
     * the live WebView only when the page is suspended, obscured, overlaid, animating or
     * transitioning and a snapshot exists. Otherwise the WebView is shown and trimmed to the clip.
     */
    @Override
    public void paint(Painter painter, final BoxRect rect, Context context, LayoutListener layoutListener) {
        viewRect.set(rect);
        if (!layoutValid) {
            if (webView == null) {
                initWebView(context);
            }
            getPage().getSnapshot(rect);
            loadHtml();
            notifyViewInfo();
            layoutValid = true;
        }
        updateClipRect();
        HtmlPage page = getPage();
        if (!(((PageRenderer) ComponentRegistry.getInstance().get(0)).getCurrentFrame().getPage() instanceof HtmlSpecialPage) &&
            page.embedded) {
        }
        // Draw a snapshot of the page instead of the live web view while it is covered or animating
        if ((getPage().suspended || isObscured() ||
            page.overlay != null || layoutListener.animating || page.isTransitioning) &&
            (getPage().getSnapshot(rect) != null)) {
            // Painting from the snapshot marks the view for a fresh notifyViewInfo and deactivates
            // the page view, so the snapshot is what shows.
            pendingStart = true;
            getPage().getPageView().setActive(false);
            if (getPage().getSnapshot(rect) != null) {
                painter.drawImage(getPage().getSnapshot(rect), rect);
            }
        } else {
            if (this.webView.getVisibility() == View.GONE || this.webView.getVisibility() == View.INVISIBLE) {
                notifyViewInfo();
            }
            if (pendingStart && getPage().overlay == null) {
                notifyViewInfo();
            }
            if (getPage().getPageView() != null && webView != null) {
                page.activeWebView = this;
                BoxRect clip = new BoxRect(clipRect);
                // Only one edge is trimmed. For example, rect y=50 and height 400 with clip y=100
                // gives visibleRect y=100 and height 50+400-100=350. A rect running past the
                // clip's bottom keeps its y and loses height.
                if (rect.y < clip.y) {
                    visibleRect.set(rect);
                    visibleRect.height = rect.y + rect.height - clip.y;
                    visibleRect.y = clip.y;
                } else if (rect.y + rect.height > clip.y + clip.height) {
                    visibleRect.set(rect);
                    visibleRect.height = clip.y + clip.height - rect.y;
                } else {
                    visibleRect.set(rect);
                }
                AbsoluteLayout.LayoutParams webViewLp = null;
                if (webView.getLayoutParams() != null) {
                    webViewLp = (AbsoluteLayout.LayoutParams)webView.getLayoutParams();
                }
                // The WebView is moved when its layout params differ from visibleRect, or, with no
                // params yet, when trimming changed the rectangle. A left or right slide always
                // moves it.
                if (webViewLp != null &&
                    !visibleRect.isSame(new BoxRect(webViewLp.x, webViewLp.y,
                        webViewLp.width, webViewLp.height))) {
                    showWebView(visibleRect);
                } else if (!visibleRect.isSame(rect)) {
                    showWebView(visibleRect);
                }
                if (page.slideDirection.length() > 0 && (page.slideDirection.equals("right") || page.slideDirection.equals("left"))) {
                    showWebView(visibleRect);
                }
            } else {
                // Without a page view or a WebView, a refresh is retried 500 ms later.
                AppUtil.handler.postDelayed(new DeferredRefreshTask(this), 500);
            }
        }
    }
    /**
     * The layout change is posted to the handler rather than applied here, and it is skipped while
     * another page is current.
     */
    private void showWebView(BoxRect visibleBoxRect) {
        if (this.webView != null && this.webView.getVisibility() != View.VISIBLE) {
            this.webView.setVisibility(View.VISIBLE);
        }
        if (!hasForeignPage()) {
            AppUtil.handler.post(new WebViewLayoutUpdater(this, visibleBoxRect));
        }
    }
    /**
     * Draws the WebView into the page canvas; skipped while the page is suspended or has no
     * canvas.
     */
    public void reDraw() {
        if (!getPage().suspended && getPage().getCanvas(null) != null) {
            webView.draw(getPage().getCanvas(null));
        }
    }
    public void hideWebView() {
        webView.setVisibility(View.INVISIBLE);
    }
    /**
     * visibleRect is the part of the painted rect inside clipRect, as computed in paint; both
     * objects are reused across paints.
     */
    private BoxRect visibleRect = new BoxRect();
    private BoxRect clipRect = new BoxRect();
    /**
     * Resolves the progress colour from the style and records the owning page. It flags every
     * enclosing scroll container as holding a web view, registers with the renderer and creates
     * the WebView.
     */
    @Override
    public void onAttach(BaseView view, Context context) {
        super.onAttach(view, context);
        progressColor = style.getColor(progressColor, false);
        PageRenderer pr = (PageRenderer) ComponentRegistry.getInstance().get(0);
        pageRef = getPage();
        BaseView p = getParentView();
        while (p != null) {
            if (p instanceof ScrollContainerView) {
                ScrollContainerView sc = (ScrollContainerView)p;
                sc.containsWebView = true;
            }
            p = p.getParentView();
        }
        pageRef.hasWebView = true;
        pr.addWebView(this);
        initWebView(context);
        if (isFullScreen()) {
            pageRef.fullScreenWebView = true;
        }
    }
    public void onStop() {
        if (this.webView != null) {
            // Each lifecycle hook dispatches a DOM event named after it on the page's document
            // through a javascript: URL, so page scripts can listen for it.
            String js = "javascript:var e = document.createEvent('HTMLEvents');var evt = 'onstop';e.initEvent(evt, false, true);document.dispatchEvent(e);";
            this.webView.loadUrl(js);
            Log.e("11111111111111", "onStop");
        }
    }
    public void onStart() {
        if (this.webView != null) {
            String js = "javascript:var e = document.createEvent('HTMLEvents');var evt = 'onstart';e.initEvent(evt, false, true);document.dispatchEvent(e);";
            this.webView.loadUrl(js);
            Log.e("11111111111111", "onStart");
        }
    }
    public void onDestroyJs() {
        String js = "javascript:var e = document.createEvent('HTMLEvents');var evt = 'ondestroy';e.initEvent(evt, false, true);document.dispatchEvent(e);";
        webView.loadUrl(js);
        Log.e("11111111111111", "ondestory");
    }
    public void clearWebCache() {
        webView.clearCache(true);
    }
    @Override
    public void onHide() {
        // The next live paint must republish the view info, because the host may have hidden the
        // WebView.
        pendingStart = true;
        if (getPage().getPageView() != null) {
            getPage().getPageView().setActive(false);
        }
    }
    @Override
    public void onPropertyChanged(String property, Object oldValue, int model) {
    }
    /**
     * Line breaks are removed and single quotes escaped, then the text is spliced unquoted as the
     * argument of Bridge.bridgeNotify. The caller must therefore pass a valid JavaScript
     * expression, such as an object literal.
     */
    public void notifyBridge(final String notifyParameters) {
        final String parameters = notifyParameters.replace("\n", "").replace("\r", "").replace("'", "\\'");
        Log.i("webviewtest", "HtmlView----jsFunction_bridgeNotify notifyParameters:" + parameters);
        String call = "javascript: Bridge.bridgeNotify(" + parameters + ");";
        Log.i("webviewtest", " HtmlView----jsFunction_bridgeNotify call js: " + call);
        webView.loadUrl(call);
    }
    /**
     * Set by MyWebClient when a page starts and cleared when it finishes. If it is empty at
     * finish, onPageFinished skips its injections.
     */
    String currentUrl = "";
    @Override
    public void setVisible(boolean flag) {
        visible = flag;
        if (!flag) {
            onHide();
        }
    }
    @Override
    public boolean handleEvent(BaseEvent event) {
        // Every event is reported as consumed.
        return true;
    }
    /**
     * Becomes true on the first http page start. After that, the loading indicator is no longer
     * hidden on later starts or finishes.
     */
    boolean pageStarted;
    /**
     * Null or empty URLs are ignored; the load is posted to the handler.
     */
    public void loadUrl(final String url) {
        if (url != null && url.length() > 0) {
            AppUtil.handler.post(new UrlLoadTask(this, url));
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, Context ctx) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backMonitorEnabled) {
                String js = "javascript:var e = document.createEvent('HTMLEvents');var evt = 'backmonitor';e.initEvent(evt, false, true);document.dispatchEvent(e);";
                webView.loadUrl(js);
                handled = true;
            }
        }
        return handled;
    }
    @Override
    public boolean reload(boolean force) {
        if (force && getPage().getPageView() != null && webView != null) {
            webView.reload();
        }
        return true;
    }
    public void initFromAttributes() {
        progressColor = Color.parseColor("#00bf12");
        AttrMap m = getAttributes();
        transparentBackground = m.getBoolean(829, false);
        elementId = m.getString(228, "");
        builtInZoomEnabled = m.getBoolean(734, false);
        elementName = m.getString(200, "");
        startUrl = m.getString(288, "");
        pageFinishedFunc = m.getString(806, "");
        errorFunc = m.getString(831, "");
        notifyFunc = m.getString(832, "");
        resolvedUrl = resolveUrl(startUrl);
        if (!resolvedUrl.contains("http") && !resolvedUrl.contains("cache@")) {
            isLocalFile = true;
        } else {
            isLocalFile = false;
        }
        htmlContent = m.getString(201, "");
        backMonitorEnabled = m.getBoolean(800, false);
        pushEnabled = m.getBoolean(811, false);
        defaultFlagEnabled = m.getBoolean(817, true);
        if (backMonitorEnabled) {
            HtmlPage hp = getPage();
            hp.backMonitorView = this;
        }
    }
    /**
     * Here locality comes from AppUtil.isLocalPath rather than the substring test in
     * initFromAttributes. The reload is posted only when the unresolved url is non-empty.
     */
    public void updateUrl(String url) {
        resolvedUrl = resolveUrl(url);
        isLocalFile = AppUtil.isLocalPath(resolvedUrl);
        if (url != null && url.length() > 0) {
            AppUtil.handler.post(new UrlReloadTask(this));
        }
    }
    public String baseUrl = "";
    /**
     * Ignored unless push is enabled. Backslashes are escaped first, then double and single
     * quotes, and line breaks are dropped, so the data fits in a single-quoted script string. For
     * example, it's a\b becomes it\'s a\\b.
     */
    public void pushMessage(String data) {
        if (pushEnabled) {
            StringBuffer strBuffer = new StringBuffer();
            data = data.replace("\\", "\\\\");
            data = data.replace("\"", "\\\"").replace("'", "\\'");
            data = data.replace("\r", "");
            data = data.replace("\n", "");
            strBuffer.append("javascript:");
            strBuffer.append("fhwebviewonpush('");
            strBuffer.append(data).append("')");
            webView.loadUrl(strBuffer.toString());
        }
    }
    @Override
    public void dispose() {
        HtmlPage hp = getPage();
        if (hp.backMonitorView == this) {
            hp.backMonitorView = null;
        }
        viewRect = null;
        clipRect = null;
        AppUtil.getHandler().postDelayed(new WebViewDestroyer(this), 100);
    }
    private String fullUrlCache = "";
    @Override
    public void onRemoved() {
        super.onRemoved();
    }
    public HtmlPage pageRef = null;
    /**
     * Runs the code in the current page by loading it as a javascript: URL; no result comes back.
     */
    public void evaluateJs(final String jsCode) {
        String js = "javascript:" + jsCode;
        webView.loadUrl(js);
    }
}
