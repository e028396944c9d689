package com.welmerex.gaea.client.html;

/** A page made of a main page with left and right side pages. */
public class HtmlSpecialPage extends HtmlPage {
}
