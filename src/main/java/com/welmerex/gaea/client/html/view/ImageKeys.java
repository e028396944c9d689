package com.welmerex.gaea.client.html.view;

/** Names of the client's own images, as DrawableCache finds them. */
public class ImageKeys {
    /** shown while a view waits for its data */
    public static final String SYSTEM_IMAGE_WAIT = "R.drawable.chart_wait";
}
