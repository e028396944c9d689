package com.welmerex.gaea.client.common;

import android.content.Context;

import com.welmerex.gaea.client.graphics.FontSpec;
import com.welmerex.gaea.client.util.AppUtil;

/** Makes fonts by style flags and pixel size, and reads the app's string resources. */
public class FontFactory {
    public static final FontFactory instance = new FontFactory();
    public static final FontFactory cache = instance;

    public static FontFactory getInstance() {
        return instance;
    }

    /** A new font of the given flags and size (flag 4 underlines); its size level is the size itself. */
    public FontSpec getFont(int flags, int size) {
        FontSpec f = new FontSpec(flags, size, size);
        f.underline = (flags & 4) != 0 ? 1 : 0;
        return f;
    }

    /** The string resource of that name, or "" when the app has none. */
    public static String getString(String name, Context context) {
        int id = AppUtil.getResourceId(context, "R.string." + name);
        return id == 0 ? "" : context.getString(id);
    }

    public static String getResString(String name, Context context) {
        return getString(name, context);
    }
}
