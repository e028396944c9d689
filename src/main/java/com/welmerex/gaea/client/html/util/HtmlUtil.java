package com.welmerex.gaea.client.html.util;

/** Helpers for HTML text. */
public class HtmlUtil {
    /** The text of html without its tags, comments and outer white space. */
    public static String stripHtml(String html) {
        return html.replaceAll("(?s)<!--.*?-->", "").replaceAll("<[^>]*>", "").trim();
    }
}
