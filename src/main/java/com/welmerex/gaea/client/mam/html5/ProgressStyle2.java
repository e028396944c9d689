package com.welmerex.gaea.client.mam.html5;

/**
 * Two constants with ordinals 0 (Horizontal) and 1 (Circle). Reordering changes those ordinals.
 */
public enum ProgressStyle2 {
	Horizontal,

	Circle
}
