package com.welmerex.gaea.client.mam.html5;

import android.graphics.drawable.Drawable;

/**
 * One row of the share menu: its title, its icon (a drawable, else a resource id) and the row's
 * colours. A colour of 0 means "not set".
 */
public class ShareMenuItem {
	String title;
	Drawable icon = null;
	int iconResId;
	int textColor;
	int dividerColor;
	int backgroundColor;
	int pressedColor;

	public ShareMenuItem(String title, int iconResId, int textColor, int dividerColor,
			int backgroundColor, int pressedColor) {
		this.title = title;
		this.iconResId = iconResId;
		this.textColor = textColor;
		this.dividerColor = dividerColor;
		this.backgroundColor = backgroundColor;
		this.pressedColor = pressedColor;
	}
}
