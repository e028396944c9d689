package com.way.util;

/**
 * Stand-in for the outside util library's StringUtil (not served by Maven Central): only the
 * member the program calls.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
