package com.jalralor.showcase.dbdownload;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class AsyncLockHelper {
	/** Keeps the activity in its current orientation while a task runs. */
	public static void lockScreenOrientation(Activity activity) {
		// The lock stays until another requested orientation is set.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}
}
