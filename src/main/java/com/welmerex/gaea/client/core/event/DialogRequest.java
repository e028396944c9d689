package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.BoxRect;

/** Opens a page as a dialog at rect over the current page. */
public class DialogRequest extends PageRequest {
    public BoxRect rect;
    public boolean closable = true;
}
