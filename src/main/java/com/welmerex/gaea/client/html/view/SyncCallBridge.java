/*
 * Gives JavaScript a blocking call that returns a string: the calling thread registers a lock
 * under the call id, posts the work to the main thread, and waits for the result held on the lock.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.util.AppUtil;

class SyncCallBridge {
    final ExmobiWebView owner;

    SyncCallBridge(ExmobiWebView view) {
        this.owner = view;
    }

    @JavascriptInterface
    public String callRetStr(String method, long callId, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        Log.i("webviewtest", "HtmlView----call_retStr called, thread = " + Thread.currentThread().getId());
        BridgeCallLock waitEntry = new BridgeCallLock();
        owner.callbackLocks.put(callId, waitEntry);

        // Runs the call on the main thread and waits up to two seconds for its result.
        synchronized (waitEntry) {
            // Posting while holding the monitor means any notify on waitEntry, which needs that
            // monitor, cannot happen before wait releases it.
            AppUtil.mainHandler.post(new SyncCallTask(this, callId, method, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
            Log.i("webviewtest", "HtmlView----call_retStr start wait return value ...");
            try {
                waitEntry.wait(2000);
            } catch (Exception e) {
                Log.e("webviewtest", "HtmlView----call_retStr wait occur exception " + e);
            } finally {
                // Removed even on timeout, so the returned value is whatever was stored within the
                // two seconds.
                owner.callbackLocks.remove(Long.valueOf(callId));
            }
            Log.i("webviewtest", "HtmlView----call_retStr wait finished, value is " + waitEntry.retValue);
        }

        return waitEntry.retValue;
    }
}
