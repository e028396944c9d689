package com.welmerex.gaea.client.core.event;

/** The state of the page transition that a paint happens in. */
public class LayoutListener {
    public boolean animating;
}
