/*
 * Tells whether a string is neither null nor of length zero.
 */
package com.welmerex.gaea.export.mam;

public class StringUtils {

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
