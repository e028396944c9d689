package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.BaseEvent;

/**
 * Asks the file-list component (1) for a page listing the folder dirPath under rootPath;
 * command "up" lists its parent, "dir" a sub-folder. The other fields say who asked.
 */
public class FileListRequest extends BaseEvent {
    public String command = "";
    public String rootPath = "";
    public String dirPath = "";
    public String extraInfo = "";
    public String appId;
    public String pagePath;
    public String windowName;
    public String filter;
    public String pageIndex;
    public boolean showProgress;
    public boolean refresh;
}
