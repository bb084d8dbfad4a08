/*
 * Builds the URL that lists a show's splash images. getInstance ignores its Context and returns a
 * new object each time.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

import com.jalralor.showcase.webservices.Server;

public class JsonFormattedWebservices {
	public static JsonFormattedWebservices getInstance(Context context) {
		return new JsonFormattedWebservices();
	}

	public String getShowLevelSplashImageList(String showKey) {
		return Server.url("splash_list", "show_key", showKey);
	}
}
