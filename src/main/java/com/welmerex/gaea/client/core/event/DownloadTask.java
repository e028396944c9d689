package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.BaseEvent;

import java.util.HashMap;

/**
 * A fetch for the download component (3): params "url" (http, file or "directurl:" + url),
 * "appid", "charset". With a listener the bytes go to it, else to fileName in the download folder.
 */
public class DownloadTask extends BaseEvent {
    /** Receives the fetched bytes, or the error. */
    public interface Listener {
        void onDataReceived(byte[] data, int reqStatus, int errorCode, String info);
    }

    public final String appId;
    public final int type;
    public final HashMap<String, String> params = new HashMap<String, String>();
    public String[] cookies;
    public String fileName = "";
    public boolean isDirect;
    public long startOffset;
    public int method;
    public int cacheMode;
    public Listener listener;
    public Object tag;

    public DownloadTask(String appId, int type) {
        this.appId = appId;
        this.type = type;
    }
}
