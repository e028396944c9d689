package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.core.engine.BaseEvent;
import com.welmerex.gaea.client.core.render.PageRenderer;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

/** The running client: its context, the current activity, painter, event manager and handler. */
public class AppContext {
    private static final AppContext instance = new AppContext();
    static Context context;
    public static Activity currentActivity;
    static PageRenderer eventManager;
    static Painter painter;

    public static AppContext getInstance() {
        return instance;
    }

    /** Set up by the activity that hosts the engine. */
    public static void init(Activity activity, PageRenderer renderer) {
        context = activity;
        currentActivity = activity;
        eventManager = renderer;
        painter = null;
    }

    /** The engine's activity; before the engine starts (MamHtml5MainActivity on its own), the current one. */
    public static Context getContext() {
        return context != null ? context : currentActivity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    public static PageRenderer getEventManager() {
        return eventManager;
    }

    public static Handler getMainHandler() {
        return AppUtil.getMainHandler();
    }

    /** A painter for measuring text, the size of the screen. */
    public static Painter getPainter() {
        if (painter == null) {
            painter = new Painter(context, AppUtil.screenWidth(), AppUtil.screenHeight(), null);
        }
        return painter;
    }

    /** Hands an event from a view of page to the renderer. */
    public void dispatchEvent(HtmlNode view, BaseEvent event, HtmlPage page) {
        event.page = page;
        eventManager.handleEvent(event);
    }

    /** The page has loaded: its HTML5 view drops its loading view. */
    public void hideLoading(HtmlPage page) {
        if (page != null && page.html5View != null) {
            page.html5View.dismissProgress();
        }
    }
}
