package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.view.HtmlNode;

import java.io.IOException;

/**
 * The looks of the engine's own views: a view type's default style under the page's rules for its
 * tag and class, and the icons of file items by kind ("dir", "up" or a file extension).
 */
public class StyleManager {
    static final String ICONS = "data/sys/fileicon/";
    private static final StyleManager instance = new StyleManager();

    public static StyleManager getInstance() {
        return instance;
    }

    /** Type 116 (file item) and 148 (listed file item): padded rows; other types: no defaults. */
    public ViewStyle getStyle(int type, String appId, String cssClass) {
        ViewStyle style = new ViewStyle(null, type == 116 || type == 148 ? "padding:8px;font-size:16px" : "");
        ViewModel model = ViewModelManager.getInstance().findViewModel(type, appId, cssClass);
        if (model != null) {
            style.properties.putAll(model.style.properties);
        }
        return style;
    }

    /** The icon of a kind: the class's "icon-kind" rule, else the bundled icon of the kind, else the file icon. */
    public String getIconPath(String kind, int type, String appId, String cssClass, HtmlNode view) {
        String own = getStyle(type, appId, cssClass).getProperty("icon-" + kind);
        if (own != null) {
            return view.resolveUrl(own);
        }
        String path = ICONS + (kind.length() == 0 ? "file" : kind) + ".png";
        try {
            AppContext.getContext().getAssets().open(path).close();
            return path;
        } catch (IOException e) {
            return ICONS + "file.png";
        }
    }
}
