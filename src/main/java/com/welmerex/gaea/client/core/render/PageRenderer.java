/*
 * Contract of the page component: it gives the frame on screen, takes the events posted to it, and
 * keeps web views and other native views for pages.
 */
package com.welmerex.gaea.client.core.render;

import com.welmerex.gaea.client.core.engine.BaseEvent;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.page.PageFrame;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.HtmlBlockNode;
import com.welmerex.gaea.client.html.view.HtmlViewBase;

/** Component 0: shows the page stack and takes the events of its pages. */
public interface PageRenderer extends ComponentRegistry.Component {
    /**
     * HtmlPage.isCovered compares a page's frame with this one.
     */
    PageFrame getCurrentFrame();

    PageFrame getCurrentView();

    void handleEvent(BaseEvent event);

    void addWebView(ExmobiWebView view);

    void unregisterView(ExmobiWebView view);

    void attachView(HtmlViewBase view, HtmlBlockNode block);
}
