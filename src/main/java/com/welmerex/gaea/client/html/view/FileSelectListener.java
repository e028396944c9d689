package com.welmerex.gaea.client.html.view;

import android.content.Context;

/** Told the path a file browser's user chose. */
public interface FileSelectListener {
    void onFileSelected(String path, Context context);
}
