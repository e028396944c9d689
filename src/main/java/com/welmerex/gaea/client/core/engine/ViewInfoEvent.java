package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.common.BoxRect;

/** Asks the renderer to place a native view (payload) in the page container at rect. */
public class ViewInfoEvent extends BaseEvent {
    public final BoxRect rect = new BoxRect();
    public Object payload;
}
