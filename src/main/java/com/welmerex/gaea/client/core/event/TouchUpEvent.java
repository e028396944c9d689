package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.BaseEvent;
import com.welmerex.gaea.client.html.view.HtmlNode;

/** A finger lifted; a view that takes the click sets result.target, which then gets onClick. */
public class TouchUpEvent extends BaseEvent {
    public int x;
    public int y;
    public final Result result = new Result();

    public static class Result {
        public HtmlNode target;
    }
}
