package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/** Tells of errors the client meets: in the log and, when asked, to the user. */
public class ErrorReporter {
    /** Memory ran out; tell shows the user a short notice. */
    public static void reportLowMemory(Activity activity, boolean tell) {
        Log.e("ErrorReporter", "low memory");
        if (tell && activity != null) {
            Toast.makeText(activity, FontFactory.getString("chart_low_memory", activity), Toast.LENGTH_SHORT).show();
        }
    }
}
