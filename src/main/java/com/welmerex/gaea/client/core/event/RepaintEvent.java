package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.core.engine.BaseEvent;

/** Repaints a page, or the part rect of it (null: all). */
public class RepaintEvent extends BaseEvent {
    public BoxRect rect;
    public boolean isPartial;
}
