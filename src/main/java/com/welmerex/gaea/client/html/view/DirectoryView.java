package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.FontFactory;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.event.DataRequest;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.page.PageFrame;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.Element;

import java.io.File;

/**
 * The list of a file-browser page (&lt;filelist id="19999" dirpath filename&gt;): the folders, then
 * the files of a directory as file items, ".." first below the folder it started in.
 */
public class DirectoryView extends HtmlBlockNode {
    public static final int ID = 19999;
    private String startPath;
    public String currentPath;

    public DirectoryView(Element element) {
        super(element);
    }

    @Override
    public void initialize(HtmlNode parent, Context context) {
        super.initialize(parent, context);
        startPath = FilePathHelper.resolveFilePath(getAttributes().getString(265, ""), getAppId(), "", false);
        openDirectory(startPath);
    }

    /** Lists the folder at path (under the app's root when relative) in place of the current list. */
    public void openDirectory(String path) {
        currentPath = FilePathHelper.resolveFilePath(path, getAppId(), "", false);
        for (HtmlNode c : children) {
            c.dispose();
        }
        children.clear();
        File dir = new File(currentPath);
        if (!currentPath.equals(startPath) && dir.getParent() != null) {
            addItem(dir.getParent(), "..", true);
        }
        for (File f : FilePathHelper.listFolder(dir)) {
            addItem(f.getPath(), f.getName(), f.isDirectory());
        }
        if (getPage().body != null) {
            DataRequest r = new DataRequest();
            r.relayout = true;
            postRequest(r);
        }
    }

    private void addItem(String path, String name, boolean isDir) {
        Element e = new Element("fileitem");
        e.page = getPage();
        e.attributes.put(204, isDir ? "dir" : "file");
        e.attributes.put(267, path);
        e.attributes.put(201, name);
        e.attributes.put(664, getAttributes().getString(664, ""));
        FileChooserView item = new FileChooserView(e);
        item.setParent(this);
        children.add(item);
        item.initialize(this, AppContext.getContext());
    }

    /**
     * Opens a file-browser page over the current one: the page at url, else a list of the folder
     * dirPath; returns the page opened, or null.
     */
    public static HtmlPage openBrowser(String url, String dirPath, String fileName, String appId) {
        Context ctx = AppContext.getContext();
        PageRequest req = new PageRequest();
        req.appId = appId;
        if (url != null && url.length() > 0) {
            req.url = url;
        } else {
            req.content = "<html><head><title>" + TextUtils.htmlEncode(FontFactory.getString("filebrowser_title", ctx))
                + "</title></head><body><filelist id=\"" + ID + "\" dirpath=\"" + TextUtils.htmlEncode(dirPath)
                + "\" filename=\"" + TextUtils.htmlEncode(fileName) + "\"/></body></html>";
        }
        PageFrame before = AppContext.getEventManager().getCurrentFrame();
        ComponentRegistry.getInstance().post(0, req, ctx);
        PageFrame after = AppContext.getEventManager().getCurrentFrame();
        return after == before || after == null ? null : after.getPage();
    }
}
