/*
 * Runs a script string through the page's JScript on the main thread, skipping a missing engine or
 * an empty script.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;

import com.welmerex.gaea.client.html.js.JScript;

class ScriptExecuteTask implements Runnable {
    private final ScriptBridge bridge;
    private final JScript js;
    private final String script;

    ScriptExecuteTask(ScriptBridge bridge, JScript js, String script) {
        this.bridge = bridge;
        this.js = js;
        this.script = script;
    }

    public void run() {
        // Failures are caught and logged, so a throwing script does not propagate out of the
        // posted task.
        try {
            if (js != null && script != null && script.length() > 0) {
                js.callJSFunction(script);
            }
        } catch (Exception e) {
            Log.e("executeScript ERROR!", "onStart(): " + e.getMessage());
        }
    }
}
