/*
 * Static helpers for the client: resource lookup, display scaling and em conversion, string and
 * path parsing, network type, screen orientation, a kept client id and JSON flattening. The
 * display helpers read the metrics of AppContext's context on each call, so they follow the
 * current density. The orientation helpers act on AppContext's current activity and do nothing
 * when it is null. handler, mainHandler, getHandler and getMainHandler all give the same
 * main-looper Handler.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.FontFactory;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

/** Helpers shared by the client's parts. */
public class AppUtil {
    /**
     * Bound to the main looper at class load, so work posted through it runs on the UI thread
     * whichever thread posts it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler handler = mainHandler;

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    /** The id of a resource named "R.type.name" in this app, 0 when there is none. */
    public static int getResourceId(Context context, String name) {
        // "R.drawable.icon" splits into type "drawable" and name "icon". A name with fewer than
        // three dot-separated parts throws ArrayIndexOutOfBoundsException.
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    private static DisplayMetrics metrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int screenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenWidth() {
        return screenWidth();
    }

    public static int screenHeight() {
        return metrics().heightPixels;
    }

    public static int dipToPx(int dip) {
        // Rounded to the nearest pixel: 48 dip at density 1.5 is 72 pixels.
        return Math.round(dip * metrics().density);
    }

    /**
     * Width and height scaling are both plain dip-to-pixel conversion.
     */
    public static int scaleWidth(int v) {
        return dipToPx(v);
    }

    public static int scaleHeight(int v) {
        return dipToPx(v);
    }

    /** Pixels of em font sizes (16 dip an em) at the given dpi. */
    public static int scaleSize(double em, int dpi) {
        // 1.5 em at 240 dpi: 1.5 × 16 × 240 / 160 = 36 pixels.
        return (int) Math.round(em * 16 * dpi / 160.0);
    }

    /** Pixels of em font sizes on this screen, times zoom. */
    public static int fontScale(double em, double zoom) {
        // 1 em at density 2.0 and zoom 1.5: 1 × 16 × 2 × 1.5 = 48 pixels.
        return (int) Math.round(em * 16 * metrics().density * zoom);
    }

    /** "1.5em" in pixels, given the pixels of one em. */
    public static double emToPixels(String spec, double pixelsPerEm) {
        // Trimmed and lower-cased before the "em" suffix is dropped. "1.5EM" at 16 pixels an em
        // gives 24.0, and text that does not parse gives 0.
        String v = spec.trim().toLowerCase();
        if (v.endsWith("em")) {
            v = v.substring(0, v.length() - 2);
        }
        try {
            return Double.parseDouble(v) * pixelsPerEm;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double emToPixels(String spec, int pixelsPerEm) {
        return emToPixels(spec, (double) pixelsPerEm);
    }

    public static void applyFont(int size, int underline, Typeface typeface, TextPaint paint) {
        paint.setTextSize(size);
        paint.setTypeface(typeface);
        paint.setUnderlineText(underline != 0);
    }

    /** The parts of s between the separators, trimmed. */
    public static ArrayList<String> split(String s, char separator) {
        ArrayList<String> list = new ArrayList<String>();
        int start = 0;
        // i runs up to length so the last piece is added too. "a, b,," gives "a", "b", "", "", and
        // an empty string gives one empty piece.
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                list.add(s.substring(start, i).trim());
                start = i + 1;
            }
        }
        return list;
    }

    public static String decodeValue(String value) {
        try {
            // A null value gives "", and a value that fails to decode comes back unchanged.
            return value == null ? "" : URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** A folder of that name under the app's files, made when missing. */
    public static String getDirPath(String name) {
        File dir = new File(AppContext.getContext().getFilesDir(), name);
        // The result of mkdirs is not checked; the path is returned whether or not the folder
        // could be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String buildPath(String dirName, String fileName) {
        return getDirPath(dirName) + "/" + fileName;
    }

    public static boolean isLocalPath(String path) {
        // Any path containing "http" or "cache@" anywhere counts as not local, and null counts as
        // not local.
        return path != null && !path.contains("http") && !path.contains("cache@");
    }

    public static String getFileExtension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // "a/b.TXT" gives "txt". A dot before the last slash, as in "a.b/c", gives "", as does a
        // null path.
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase();
    }

    public static String getFileNameFromUrl(String url) {
        String u = url;
        // The query is cut before taking the last segment: "x/y/f.png?a=1" gives "f.png".
        int q = u.indexOf('?');
        if (q >= 0) {
            u = u.substring(0, q);
        }
        return u.substring(u.lastIndexOf('/') + 1);
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected network that is not Wi-Fi is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** A download tip: the file is being fetched (true) or is there already (false). */
    public static void showDownloadTip(Context context, boolean started) {
        String text = FontFactory.getString(started ? "exmobi_res_msg_download_start" : "exmobi_res_msg_download_exist", context);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void setScreenOrientation(String orientation) {
        Activity a = AppContext.getActivity();
        if (a != null) {
            // Only "landscape", in any case, gives landscape; every other value gives portrait.
            a.setRequestedOrientation(orientation.equalsIgnoreCase("landscape")
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void restoreScreenOrientation() {
        Activity a = AppContext.getActivity();
        if (a != null) {
            // UNSPECIFIED hands the choice of orientation back to the system.
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /** This install's id, made once and kept. */
    public static String getClientId() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("client", Context.MODE_PRIVATE);
        String id = prefs.getString("clientId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // Written with commit, so the id is stored before it is returned and later calls read
            // the same id.
            prefs.edit().putString("clientId", id).commit();
        }
        return id;
    }

    /** JSON text on one line, "{}" when there is none. */
    public static String normalizeJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return "{}";
        }
        // Only carriage returns and line feeds are removed; tabs and inner spaces stay.
        return json.replace("\r", "").replace("\n", "").trim();
    }
}
