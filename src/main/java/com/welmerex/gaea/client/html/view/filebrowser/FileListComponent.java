/*
 * Answers a file-listing request by posting a page request for the folder or file it names. The
 * request's root is resolved first and "up" trims the last segment of the relative folder path. A
 * file is opened by its path, and a folder becomes an HTML page of fileitem elements built by
 * listing. The file item that last asked for a listing is read from the shared FileBrowserState.
 * When the request asks for a refresh and that item's page is itself a listing, a close event for
 * that page is posted before the new page.
 */
package com.welmerex.gaea.client.html.view.filebrowser;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.gaea.client.core.engine.BaseEvent;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.event.FileListRequest;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.FileChooserView;
import com.welmerex.gaea.client.html.view.FilePathHelper;

import java.io.File;

/**
 * Component 1: answers a FileListRequest with a page of preview items listing the folder dirPath
 * under rootPath ("up": its parent), in place of the listing that asked; a file it opens as a page.
 */
public class FileListComponent implements ComponentRegistry.Component {
    public static final String LIST_URL = "filelist:";

    public void onRequest(BaseEvent request, Context context) {
        FileListRequest req = (FileListRequest) request;
        String root = FilePathHelper.resolveFilePath(req.rootPath, req.appId, "", false);
        String dir = FilePathHelper.joinPath(req.dirPath, "");
        if (req.command.equalsIgnoreCase("up")) {
            // Drops the last segment of the relative path: "a/b" becomes "a", and "a", with no
            // slash, becomes "" (the root).
            dir = dir.lastIndexOf('/') < 0 ? "" : dir.substring(0, dir.lastIndexOf('/'));
        }
        File folder = new File(FilePathHelper.joinPath(root, dir));
        PageRequest page = new PageRequest();
        page.appId = req.appId;
        // A path that names a file is opened by its url, with no listing and no close event.
        if (folder.isFile()) {
            page.url = folder.getPath();
        } else {
            page.pageUrl = LIST_URL + folder.getPath();
            page.content = listing(root, dir, folder, req.extraInfo);
            FileChooserView asker = FileBrowserState.getInstance().activeChooser;
            HtmlPage from = asker == null ? null : asker.getPage();
            // Only listing pages, whose pageUrl starts with LIST_URL, are closed, so a refresh
            // from an item on any other page just adds the new listing.
            if (req.refresh && from != null && from.pageUrl.startsWith(LIST_URL)) {
                ClosePageEvent close = new ClosePageEvent();
                close.page = from;
                // Posted before the new page, so the old listing is queued for closing ahead of
                // the page that replaces it.
                ComponentRegistry.getInstance().post(0, close, context);
            }
        }
        ComponentRegistry.getInstance().post(0, page, context);
    }

    /** An "up" item (closing the page at the root), then the folders, then the files. */
    static String listing(String root, String dir, File folder, String extra) {
        // Attributes shared by every item: each one repeats the html-encoded root and extra info,
        // so any item can send a new request from the same root.
        String common = "<fileitem filemode=\"previewfile\" ispreview=\"true\" url=\"" + TextUtils.htmlEncode(root)
            + "\" extra=\"" + TextUtils.htmlEncode(extra) + "\" ";
        StringBuilder b = new StringBuilder("<html><head><title>" + TextUtils.htmlEncode(folder.getName())
            + "</title></head><body>");
        // The up item carries the current folder, which "up" trims; at the root (dir is empty) it
        // gets href "script:close" instead.
        b.append(common).append("params=\"up\" text=\"..\" dirpath=\"").append(TextUtils.htmlEncode(dir))
            .append(dir.length() == 0 ? "\" href=\"script:close\"/>" : "\"/>");
        for (File f : FilePathHelper.listFolder(folder)) {
            // A folder's dirpath stays relative to the root (dir plus its name, which the next
            // listing joins to root again), while a file's is its full path from getPath.
            String path = f.isDirectory() ? FilePathHelper.joinPath(dir, f.getName()) : f.getPath();
            b.append(common).append("params=\"").append(f.isDirectory() ? "dir" : "file").append("\" text=\"")
                .append(TextUtils.htmlEncode(f.getName())).append("\" dirpath=\"").append(TextUtils.htmlEncode(path)).append("\"/>");
        }
        return b.append("</body></html>").toString();
    }
}
