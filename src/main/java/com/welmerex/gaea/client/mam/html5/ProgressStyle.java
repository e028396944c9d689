/*
 * Progress indicator styles; WebViewWithProgress compares against their ordinal values.
 */
package com.welmerex.gaea.client.mam.html5;

public enum ProgressStyle {

	Horizontal,Circle;
}
