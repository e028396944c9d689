/*
 * Carries one blocking bridge call to the main thread: the call id, method name and seven string
 * arguments are captured on the calling thread and passed unchanged to the owner's callJsOnUi when
 * the main handler runs the task.
 */
package com.welmerex.gaea.client.html.view;

class SyncCallTask implements Runnable {
    private final SyncCallBridge bridge;
    private final long callId;
    private final String method;
    private final String arg1;
    private final String arg2;
    private final String arg3;
    private final String arg4;
    private final String arg5;
    private final String arg6;
    private final String arg7;

    SyncCallTask(SyncCallBridge bridge, long callId, String method, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        this.bridge = bridge;
        this.callId = callId;
        this.method = method;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
    }

    public void run() {
        // Runs on the main thread while the caller is still waiting, up to two seconds.
        bridge.owner.callJsOnUi(callId, method, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }
}
