package com.welmerex.gaea.client.html.view;

/** A series colour and the text it was given as. */
public class ColorEntry {
    public int color;
    public String text = "";
}
