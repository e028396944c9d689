package com.welmerex.gaea.client.html.view.filebrowser;

import com.welmerex.gaea.client.html.view.FileChooserView;

/** The file item that last asked for a listing, whose page a new listing replaces. */
public class FileBrowserState {
    private static final FileBrowserState instance = new FileBrowserState();
    public FileChooserView activeChooser;

    public static FileBrowserState getInstance() {
        return instance;
    }
}
