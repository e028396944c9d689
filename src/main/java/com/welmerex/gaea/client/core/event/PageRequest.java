package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.BaseEvent;

/**
 * Opens a page from content or url. type 1 opens it over the current page, sized sizePercent of
 * the screen when that is set; owner is the view that asked.
 */
public class PageRequest extends BaseEvent {
    public String url;
    public String content;
    public int type;
    public int action;
    public int requestType;
    public boolean useCache = true;
    public boolean focusable = true;
    public int sizePercent;
    public Object owner;
    public String appId;
    public String pageId;
    public String pageUrl;
    public String windowId;
}
