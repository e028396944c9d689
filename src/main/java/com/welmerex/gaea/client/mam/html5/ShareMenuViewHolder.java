/*
 * Holds the icon, label and divider views of one share menu row.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ShareMenuViewHolder
{
	ImageView icon;
	TextView label;
	View divider;
}
