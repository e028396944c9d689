package com.welmerex.gaea.client.html.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * The bytes of a local file marked as the client's own, for the web view. The key names the
 * file's owner; the bytes are handed on as they are (no decoding).
 */
class LocalFileStream extends FilterInputStream {
    final String key;

    LocalFileStream(File file, String key) throws IOException {
        super(new FileInputStream(file));
        this.key = key;
    }
}
