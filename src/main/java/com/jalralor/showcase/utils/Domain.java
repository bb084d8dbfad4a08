package com.jalralor.showcase.utils;

public class Domain {
	public static String prefixHTTPS(String url) {
		if (url.startsWith("https://"))
			return url;
		return "https://" + (url.startsWith("http://") ? url.substring("http://".length()) : url);
	}
}
