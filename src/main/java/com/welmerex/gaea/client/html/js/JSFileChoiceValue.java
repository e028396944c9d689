package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.DirectoryView;
import com.welmerex.gaea.client.html.view.FileSelectListener;

/**
 * A file choice page script makes: open(url) opens the file-browser page at url; the path chosen
 * there becomes value_, and onCallBack_ (a function of the browser page's script) is called with it.
 */
public class JSFileChoiceValue implements FileSelectListener {
    public String value_ = "";
    public String onCallBack_;

    public boolean open(String url) {
        HtmlPage current = AppContext.getEventManager().getCurrentFrame().getPage();
        HtmlPage browser = DirectoryView.openBrowser(url, "", "", current.appId);
        if (browser != null) {
            browser.fileChoiceValue = this;
        }
        return browser != null;
    }

    public void onFileSelected(String path, Context context) {
        value_ = path;
    }
}
