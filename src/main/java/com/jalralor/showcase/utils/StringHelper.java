/*
 * Returns the text after a file name's last dot, or "" for null or dotless names.
 */
package com.jalralor.showcase.utils;

public class StringHelper {
	public static String getExtension(String fileInfo) {
		int dot = fileInfo == null ? -1 : fileInfo.lastIndexOf('.');
		return dot < 0 ? "" : fileInfo.substring(dot + 1);
	}
}
