package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.html.HtmlPage;

/** An event or request passed between the engine's parts; page is the page it concerns. */
public class BaseEvent {
    public HtmlPage page;
}
