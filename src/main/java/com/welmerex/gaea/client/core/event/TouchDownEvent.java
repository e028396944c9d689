/*
 * A finger pressed at x, y, in the frame's own pixels.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.BaseEvent;

public class TouchDownEvent extends BaseEvent {
    public int x;
    public int y;
}
