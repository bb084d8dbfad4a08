/*
 * Follows HTTP redirects by hand and checks for an active network. getFinalURL turns off automatic
 * following, reads each 3xx Location header itself and recurses on it, so redirects between http
 * and https are followed too. isInternetAccessible asks ConnectivityManager for the active
 * network.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetHelper {
	public static String getFinalURL(String url, int redirects) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		try {
			int code = connection.getResponseCode();
			String location = connection.getHeaderField("Location");
			// Relative Location values are resolved against the current URL. A caller passing 0
			// gets at most five hops, after which the current URL is returned as final.
			if (code >= 300 && code < 400 && location != null && redirects < 5)
				return getFinalURL(new URL(new URL(url), location).toString(), redirects + 1);
			return url;
		} finally {
			connection.disconnect();
		}
	}

	public static boolean isInternetAccessible(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
