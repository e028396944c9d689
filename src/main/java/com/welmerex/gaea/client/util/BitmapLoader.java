/*
 * Reads the client's files as streams, bytes, text or bitmaps. open picks the source by the path's
 * prefix, and readBytes reads from open. readBytes turns any IO or runtime failure into null, and
 * readText and loadBitmap pass that null on.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welmerex.gaea.client.html.HtmlPage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the client's files: "assets:/x" or a bare relative path from assets, else the file system. */
public class BitmapLoader {
    public static InputStream open(String path, Context context) throws IOException {
        if (path.startsWith("assets:/")) {
            // Strips the 8 characters of "assets:/" and opens the rest from assets.
            return context.getAssets().open(path.substring(8));
        }
        if (path.startsWith(HtmlPage.ASSET_PATH)) {
            return context.getAssets().open(path.substring(HtmlPage.ASSET_PATH.length()));
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        // A path without a leading slash is read from assets; only absolute paths reach the file
        // system.
        if (!path.startsWith("/")) {
            return context.getAssets().open(path);
        }
        return new FileInputStream(path);
    }

    public static byte[] readBytes(String path, Context context) {
        // try-with-resources closes the stream whether reading succeeds or fails.
        try (InputStream in = open(path, context)) {
            return readAll(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Everything the stream has left. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The file's text in UTF-8, or null when it cannot be read. */
    public static String readText(String path, Context context) {
        byte[] data = readBytes(path, context);
        return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static Bitmap loadBitmap(String path, Context context) {
        byte[] data = readBytes(path, context);
        // BitmapFactory returns null for bytes it cannot decode, so the result is null both for an
        // unreadable file and for data that is not an image.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
