package com.welmerex.gaea.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Tells local file urls, and files marked as the client's own, apart. */
public class UrlUtil {
    /** The three bytes that start a file marked as the client's own. */
    public static final byte[] ENCRYPTED_MARK = {'E', 'X', 'M'};

    public static boolean isLocalFileUrl(String url) {
        return url != null && url.startsWith("file://");
    }

    public static boolean isEncrypted(File file) {
        byte[] head = new byte[ENCRYPTED_MARK.length];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == head.length && java.util.Arrays.equals(head, ENCRYPTED_MARK);
        } catch (IOException e) {
            return false;
        }
    }
}
