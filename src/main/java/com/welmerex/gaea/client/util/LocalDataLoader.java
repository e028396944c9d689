package com.welmerex.gaea.client.util;

import android.content.Context;
import android.util.Log;

/** Reads a local data file (a path, file:// or assets:/ url, or a bundled relative path). */
public class LocalDataLoader {
    /** The file's bytes; none when the path is empty or the file cannot be read. */
    public static byte[] load(String path, Context context) {
        byte[] data = path == null || path.length() == 0 ? null : BitmapLoader.readBytes(path, context);
        if (data == null) {
            if (path != null && path.length() > 0) {
                Log.e("LocalDataLoader", "cannot read " + path);
            }
            return new byte[0];
        }
        return data;
    }
}
