package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapLoader;

import java.util.HashMap;

/** Drawables by key, loaded once: "R.drawable.name" from the app's resources, else an image file. */
public class DrawableCache {
    private static final DrawableCache instance = new DrawableCache();
    private final HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();

    public static DrawableCache getInstance() {
        return instance;
    }

    /** The drawable, or null when there is no such resource or image. */
    public synchronized Drawable getDrawable(String key, Context context) {
        Drawable d = drawables.get(key);
        if (d == null) {
            if (key.startsWith("R.")) {
                int id = AppUtil.getResourceId(context, key);
                d = id == 0 ? null : context.getResources().getDrawable(id, null);
            } else {
                Bitmap b = BitmapLoader.loadBitmap(key, context);
                d = b == null ? null : new BitmapDrawable(context.getResources(), b);
            }
            if (d != null) {
                drawables.put(key, d);
            }
        }
        return d;
    }
}
