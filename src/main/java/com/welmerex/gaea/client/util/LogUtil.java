/*
 * Writes a message to the Android info log under the tag "Gaea".
 */
package com.welmerex.gaea.client.util;

import android.util.Log;

public class LogUtil {
    public static void log(String message) {
        Log.i("Gaea", message);
    }
}
