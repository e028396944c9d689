package com.welmerex.gaea.export.mam;

public class StringUtils {
	/** True for a string with at least one character. */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
