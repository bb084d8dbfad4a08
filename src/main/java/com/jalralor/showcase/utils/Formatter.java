/*
 * Parses the server's "yyyy-MM-dd HH:mm:ss" timestamps and formats them for other uses. A parse
 * error or a null input becomes null, and then "" in the formatting methods. Each call builds its
 * own SimpleDateFormat, and that class is not thread-safe.
 */
package com.jalralor.showcase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Formatter {
	public static String strippedKeyID(String keyId) {
		return keyId == null ? "" : keyId.replace("-", "");
	}

	public static String convertStringToDateImage(String dateTime) {
		Date date = convertStringToDate(dateTime);
		// For example, 2021-03-01 09:00:00 becomes 20210301090000.
		return date == null ? "" : new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
	}

	/** Reads "yyyy-MM-dd HH:mm:ss"; null for anything else. */
	public static Date convertStringToDate(String dateTime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	public static String getSessionTime(String start, String end) {
		Date startDate = convertStringToDate(start), endDate = convertStringToDate(end);
		if (startDate == null)
			return "";
		String text = new SimpleDateFormat("EEE, MMM d, yyyy h:mm a", Locale.US).format(startDate);
		// For a start of 2021-03-01 09:00:00 and an end of 10:00:00 this gives "Mon, Mar 1, 2021
		// 9:00 AM - 10:00 AM". An unreadable end keeps only the start part.
		return endDate == null ? text : text + " - " + new SimpleDateFormat("h:mm a", Locale.US).format(endDate);
	}
}
