/*
 * Stores and returns the current show database path in the GLOBAL preferences. getInstance builds
 * a new wrapper on each call over the same file, and the path reads as "" until it is set.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;

public class Database {
	private final SharedPreferences preferences;

	private Database(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
	}

	public static Database getInstance(Context context) {
		return new Database(context);
	}

	public void setCurrentShowDatabase(String path) {
		preferences.edit().putString("current_show_db", path).apply();
	}

	public String getCurrentShowDatabase() {
		return preferences.getString("current_show_db", "");
	}
}
