package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.BaseEvent;

/** Closes the page it names. */
public class ClosePageEvent extends BaseEvent {
}
