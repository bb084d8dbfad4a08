/*
 * Builds the splash-image URL for a file key and a show key. getInstance ignores its Context and
 * returns a new object each time.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

import com.jalralor.showcase.webservices.Server;

public class ImageWebservices {
	public static ImageWebservices getInstance(Context context) {
		return new ImageWebservices();
	}

	public String getShowSplashImage(String fileKey, String showKey) {
		return Server.url("splash_image", "file_key", fileKey, "show_key", showKey);
	}
}
