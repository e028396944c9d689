package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.page.PageFrame;
import com.welmerex.gaea.client.html.css.StyleSheet;
import com.welmerex.gaea.client.html.dom.Element;

import java.util.HashMap;

/** Finds the view model of a tag type and class in the style sheet of the page being shown. */
public class ViewModelManager {
    private static final ViewModelManager instance = new ViewModelManager();

    public static ViewModelManager getInstance() {
        return instance;
    }

    /** The tag's rules overlaid with the class's, or null when the sheet has neither. */
    public ViewModel findViewModel(int type, String scope, String cssClass) {
        PageFrame frame = AppContext.getEventManager() == null ? null : AppContext.getEventManager().getCurrentFrame();
        if (frame == null) {
            return null;
        }
        StyleSheet sheet = frame.getPage().styleSheet;
        HashMap<String, String> rules = new HashMap<String, String>();
        String tag = Element.tagNameOf(type);
        if (tag != null) {
            rules.putAll(sheet.getRules(tag));
        }
        if (cssClass != null && cssClass.length() > 0) {
            rules.putAll(sheet.getRules("." + cssClass));
        }
        return rules.isEmpty() ? null : new ViewModel(new ViewStyle(rules, null));
    }
}
