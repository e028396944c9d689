/*
 * Turns a WebView download into a direct download task sent through the owner, unless a file of
 * the same name already sits in the download folder, in which case only a tip is shown.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import com.welmerex.gaea.client.core.event.DownloadTask;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;

class WebViewDownloadListener implements DownloadListener {
    private final ExmobiWebView owner;
    private final Context context;

    WebViewDownloadListener(ExmobiWebView view, Context context) {
        this.owner = view;
        this.context = context;
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String appId;
        DownloadTask downloadTask;
        Uri.parse(url);
        appId = owner.getAppId();

        // A null or empty URL starts nothing.
        if (url != null && url.length() > 0) {
            String fileName = AppUtil.getFileNameFromUrl(url);
            String filePath = AppUtil.buildPath("download", fileName);
            File file = new File(filePath);
            if (file.exists()) {
                AppUtil.showDownloadTip(context, false);
            } else {
                downloadTask = new DownloadTask(appId, 9);
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null && cookie.length() > 0) {
                    // The cookie header is split on semicolons only, so "a=1; b=2" gives "a=1" and
                    // " b=2" with its leading space.
                    String[] cookies = cookie.split(";");
                    downloadTask.cookies = cookies;
                }
                downloadTask.fileName = fileName;
                downloadTask.params.put("appid", appId);
                if ("UTF-8".length() > 0) {
                    downloadTask.params.put("charset", "UTF-8");
                }
                // The URL is sent with a "directurl:" prefix, flagged direct and starting from
                // offset 0, and the task is passed to aSend with 3.
                String directUrl = "directurl:" + url;
                downloadTask.params.put("url", directUrl);
                downloadTask.isDirect = true;
                downloadTask.fileName = "";
                downloadTask.startOffset = 0;
                owner.aSend(3, downloadTask, context);
            }
        }
    }
}
