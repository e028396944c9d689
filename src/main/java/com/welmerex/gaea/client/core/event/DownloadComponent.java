/*
 * Serves download tasks as component 3. onRequest takes the task's "url" param, strips a
 * "directurl:" prefix, and runs fetch on a new thread for http or https, or on the caller's thread
 * otherwise. fetch reads the bytes, then either posts them with the status, error code and message
 * to the task's listener through the main handler, or, when there is no listener, writes them to a
 * file in the download folder. Without a listener, a download tip is shown first and nothing is
 * posted afterwards.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.core.engine.BaseEvent;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download component (3): fetches a DownloadTask's url (http on a background thread, a local
 * path or file: url read directly) and hands the bytes to the task's listener on the main thread,
 * or, without a listener, writes them under the url's file name in the app's download folder.
 */
public class DownloadComponent implements ComponentRegistry.Component {
    /** Error codes handed to the listener: none, the url could not be read, the server answered an error status. */
    public static final int ERROR_NONE = 0;
    /**
     * Set when connecting, reading or writing throws, or when a local source yields no bytes.
     */
    public static final int ERROR_IO = 1;
    /**
     * Set for HTTP status 400 or above; the server's reason phrase becomes the message.
     */
    public static final int ERROR_HTTP = 2;

    public void onRequest(BaseEvent request, final Context context) {
        // Other request types are ignored.
        if (!(request instanceof DownloadTask)) {
            return;
        }
        final DownloadTask task = (DownloadTask) request;
        String url = task.params.get("url");
        url = url == null ? "" : url;
        if (url.startsWith("directurl:")) {
            url = url.substring(10);
        }
        final String src = url;
        if (task.listener == null) {
            AppUtil.showDownloadTip(context, true);
        }
        // Network fetches run off the calling thread; local reads block the caller.
        if (src.startsWith("http:") || src.startsWith("https:")) {
            new Thread("download") {
                public void run() {
                    fetch(task, src, context);
                }
            }.start();
        } else {
            fetch(task, src, context);
        }
    }

    void fetch(final DownloadTask task, String src, Context context) {
        byte[] data = null;
        int status = 0;
        int error = ERROR_NONE;
        String info = src;
        try {
            if (src.startsWith("http:") || src.startsWith("https:")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
                if (task.cookies != null) {
                    // Cookies go out as one header joined by ";", so {"a=1","b=2"} gives a=1;b=2.
                    conn.setRequestProperty("Cookie", String.join(";", task.cookies));
                }
                if (task.startOffset > 0) {
                    // A positive offset asks for the rest of the file from that byte, so 1024
                    // gives bytes=1024-.
                    conn.setRequestProperty("Range", "bytes=" + task.startOffset + "-");
                }
                status = conn.getResponseCode();
                if (status >= 400) {
                    error = ERROR_HTTP;
                    info = conn.getResponseMessage();
                } else {
                    try (InputStream in = conn.getInputStream()) {
                        data = BitmapLoader.readAll(in);
                    }
                }
                conn.disconnect();
            } else {
                data = BitmapLoader.readBytes(src, context);
                // Local reads have no HTTP status, so 200 or 404 is set from whether any bytes
                // came back.
                status = data == null ? 404 : 200;
                error = data == null ? ERROR_IO : ERROR_NONE;
            }
            if (error == ERROR_NONE && task.listener == null) {
                // The task's fileName wins; when it is empty or null, the name comes from the url.
                String name = task.fileName != null && task.fileName.length() > 0 ? task.fileName : AppUtil.getFileNameFromUrl(src);
                File file = new File(AppUtil.getDirPath("download"), name);
                // Bytes go to name.part first and are renamed on success, so the final name
                // appears only after the whole write succeeds.
                File part = new File(file.getPath() + ".part");
                try (FileOutputStream out = new FileOutputStream(part)) {
                    out.write(data);
                }
                // A failed rename becomes ERROR_IO through the catch below.
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                info = file.getAbsolutePath();
            }
        } catch (IOException | RuntimeException e) {
            error = ERROR_IO;
            info = String.valueOf(e.getMessage());
        }
        if (error != ERROR_NONE) {
            Log.e("DownloadComponent", src + ": " + info);
        }
        // On error the listener gets an empty array, never null; the values are copied into finals
        // for the posted runnable.
        final byte[] bytes = error == ERROR_NONE ? data : new byte[0];
        final int reqStatus = status;
        final int errorCode = error;
        final String message = info;
        if (task.listener != null) {
            // The listener runs through AppUtil.mainHandler, whichever thread did the fetch.
            AppUtil.mainHandler.post(new Runnable() {
                public void run() {
                    task.listener.onDataReceived(bytes, reqStatus, errorCode, message);
                }
            });
        }
    }
}
