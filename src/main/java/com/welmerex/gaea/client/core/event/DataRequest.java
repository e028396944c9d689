package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.BaseEvent;

/** A view's data changed: relayout and/or repaint its page. */
public class DataRequest extends BaseEvent {
    public boolean relayout;
    public boolean repaint;
}
