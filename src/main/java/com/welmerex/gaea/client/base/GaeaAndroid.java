/*
 * Hosts the engine as the launcher activity and also acts as its page renderer. onCreate registers
 * itself and the file-list and download components, then opens the page the intent names. Each
 * opened page gets a PageFrame, which is stacked both in the FrameLayout root and in frames; the
 * last frame is the current page, and events and the back and menu keys go to it. Requests arrive
 * through onRequest: page requests open a page, close events close one, and everything else goes
 * to handleEvent, which places native web views or relayouts and repaints frames. Web views
 * registered in webViews follow the activity's start, stop and destroy.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.core.engine.BaseEvent;
import com.welmerex.gaea.client.core.engine.ViewInfoEvent;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.event.DataRequest;
import com.welmerex.gaea.client.core.event.DialogRequest;
import com.welmerex.gaea.client.core.event.DownloadComponent;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.event.RepaintEvent;
import com.welmerex.gaea.client.core.page.PageFrame;
import com.welmerex.gaea.client.core.render.PageRenderer;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.HtmlBlockNode;
import com.welmerex.gaea.client.html.view.HtmlViewBase;
import com.welmerex.gaea.client.html.view.WebViewInfo;
import com.welmerex.gaea.client.html.view.filebrowser.FileListComponent;
import com.welmerex.gaea.client.util.BitmapLoader;

import java.util.ArrayList;

/**
 * The launcher activity and the page renderer (component 0): opens the page its intent names
 * (a file path or assets:/...), else the start page, and keeps the stack of open pages.
 */
public class GaeaAndroid extends Activity implements PageRenderer {
    /**
     * Used when the launching intent carries no data uri.
     */
    public static final String START_PAGE = "assets:/start.uixml";
    /**
     * Open pages in opening order; the last entry is the current page, and the activity finishes
     * when the list empties.
     */
    final ArrayList<PageFrame> frames = new ArrayList<PageFrame>();
    /**
     * Web views that are told of activity start, stop and destroy and of the menu key; addWebView
     * and unregisterView keep this list.
     */
    final ArrayList<ExmobiWebView> webViews = new ArrayList<ExmobiWebView>();
    FrameLayout root;
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so AppContext.getContext and getEventManager already return this activity
        // when the first page opens below.
        AppContext.init(this, this);
        // Component 0 is this renderer, so requests posted to 0 arrive in onRequest.
        ComponentRegistry.getInstance().register(0, this);
        ComponentRegistry.getInstance().register(1, new FileListComponent());
        ComponentRegistry.getInstance().register(3, new DownloadComponent());
        // Each page's frame is added over the ones before it, so later pages draw on top.
        root = new FrameLayout(this);
        setContentView(root);
        Uri data = getIntent().getData();
        PageRequest req = new PageRequest();
        req.url = data == null ? START_PAGE : data.toString();
        openPage(req);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public PageFrame getCurrentFrame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    public PageFrame getCurrentView() {
        return getCurrentFrame();
    }

    /** Opens a page from the request's content or url, over the pages already open. */
    public HtmlPage openPage(PageRequest req) {
        // A null url becomes empty, so a request that carries only content still opens.
        String url = req.url == null ? "" : req.url;
        if (url.startsWith("file://")) {
            url = url.substring(7);
        }
        // Relative urls resolve against the current page's address; the first page, with no frame
        // open yet, keeps its url as given.
        HtmlPage current = getCurrentFrame() == null ? null : getCurrentFrame().getPage();
        if (current != null && url.length() > 0) {
            url = current.resolveUrl(url);
        }
        // Inline content wins over the url; if the url cannot be read (null), nothing opens and
        // null returns before any frame is made.
        String content = req.content != null ? req.content : BitmapLoader.readText(url, this);
        if (content == null) {
            return null;
        }
        HtmlPage page = new HtmlPage();
        page.pagePath = url;
        // pageUrl may differ from the path the content came from; without it, the resolved path
        // serves as both.
        page.pageUrl = req.pageUrl != null ? req.pageUrl : url;
        // Fields left null in the request keep the page's own values.
        if (req.appId != null) {
            page.appId = req.appId;
        }
        if (req.pageId != null) {
            page.pageId = req.pageId;
        }
        if (req.windowId != null) {
            page.windowId = req.windowId;
        }
        page.previewSource = req.owner;
        PageFrame frame = new PageFrame(this, page, this);
        // -1 is MATCH_PARENT on both axes, so a plain page fills the root.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        if (req instanceof DialogRequest && ((DialogRequest) req).rect != null) {
            BoxRect r = ((DialogRequest) req).rect;
            lp = new FrameLayout.LayoutParams(r.width, r.height);
            // the rect is relative to the frame of the page that asks
            lp.leftMargin = r.x + current.frame.getLeft();
            // With the asking frame at left 0 and top 100, a rect at (20, 30) lands at margins 20
            // and 130.
            lp.topMargin = r.y + current.frame.getTop();
        } else if (req.type == 1 && req.sizePercent > 0) {
            // Centred and scaled from the root: a 1080x1920 root with sizePercent 80 gives an
            // 864x1536 page.
            lp = new FrameLayout.LayoutParams(root.getWidth() * req.sizePercent / 100,
                root.getHeight() * req.sizePercent / 100, Gravity.CENTER);
        }
        // Added before loading, so getCurrentFrame already returns this frame while page.load and
        // relayout run.
        frames.add(frame);
        root.addView(frame, lp);
        // Content loads only after the frame is in the view tree; relayout then sizes it.
        page.load(content);
        frame.relayout();
        return page;
    }

    /** Closes a page; the activity ends with its last page. */
    public void closePage(HtmlPage page) {
        // Walks from the top down, so removing by index skips no entry; every frame holding this
        // page is removed, not just the first.
        for (int i = frames.size() - 1; i >= 0; i--) {
            PageFrame f = frames.get(i);
            if (f.getPage() == page) {
                frames.remove(i);
                root.removeView(f);
                if (page.body != null) {
                    page.body.dispose();
                }
            }
        }
        // Closing the last page ends the activity; otherwise the page now on top is redrawn.
        if (frames.isEmpty()) {
            finish();
        } else {
            getCurrentFrame().invalidate();
        }
    }

    /**
     * Entry point as component 0: dispatches on the request's class and falls back to handleEvent.
     */
    public void onRequest(BaseEvent request, Context context) {
        if (request instanceof PageRequest) {
            openPage((PageRequest) request);
        } else if (request instanceof ClosePageEvent) {
            // The event's page field names the page to close.
            closePage(request.page);
        } else {
            handleEvent(request);
        }
    }

    public void handleEvent(BaseEvent event) {
        // An event goes to its page's frame, or else to the top frame; with no frame open, it is
        // dropped.
        PageFrame frame = event.page != null && event.page.frame != null ? event.page.frame : getCurrentFrame();
        if (frame == null) {
            return;
        }
        if (event instanceof ViewInfoEvent) {
            ViewInfoEvent ve = (ViewInfoEvent) event;
            // The payload must be a WebViewInfo, and its web view is placed at the absolute
            // coordinates in rect.
            View v = ((WebViewInfo) ve.payload).webView;
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(ve.rect.width, ve.rect.height, ve.rect.x, ve.rect.y);
            // The first placement adds the view at index 0, beneath the frame's other children;
            // later events only move or resize it.
            if (v.getParent() == null) {
                frame.addView(v, 0, lp); // under the frame's loading view
            } else {
                v.setLayoutParams(lp);
            }
        } else if (event instanceof DataRequest && ((DataRequest) event).relayout) {
            frame.relayout();
        } else if (event instanceof DataRequest || event instanceof RepaintEvent) {
            frame.invalidate();
        }
    }

    public void addWebView(ExmobiWebView view) {
        webViews.add(view);
    }

    public void unregisterView(ExmobiWebView view) {
        webViews.remove(view);
    }

    public void attachView(HtmlViewBase view, HtmlBlockNode block) {
        // Records the HTML5 view on its page, so AppContext.hideLoading can later dismiss that
        // view's progress.
        view.getHtmlPage().html5View = view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PageFrame f = getCurrentFrame();
        // Back goes first to the page's back monitor; with no monitor, or when it returns false,
        // the top page closes. The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && f != null) {
            ExmobiWebView monitor = f.getPage().backMonitorView;
            if (monitor == null || !monitor.onKeyDown(keyCode, this)) {
                closePage(f.getPage());
            }
            return true;
        }
        // For the menu key, each registered web view belonging to the top page is told; the key
        // then still goes on to the default handling.
        for (ExmobiWebView v : webViews) {
            if (keyCode == KeyEvent.KEYCODE_MENU && f != null && v.getPage() == f.getPage()) {
                v.sendMenuMonitor();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ExmobiWebView v : webViews) {
            v.onStart();
        }
    }

    @Override
    protected void onStop() {
        // Views stop before the activity's own onStop, the reverse of the order used in onStart.
        for (ExmobiWebView v : webViews) {
            v.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Iterating over a copy keeps the loop valid if a view's onDestroyJs removes it from
        // webViews through unregisterView.
        for (ExmobiWebView v : new ArrayList<ExmobiWebView>(webViews)) {
            v.onDestroyJs();
        }
        // Every remaining page body is disposed, just as closePage does for a single page.
        for (PageFrame f : frames) {
            if (f.getPage().body != null) {
                f.getPage().body.dispose();
            }
        }
        frames.clear();
        super.onDestroy();
    }
}
