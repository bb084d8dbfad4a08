/*
 * Keeps the client, show and user keys in the KEYS preferences, with a new wrapper over the same
 * file on each getInstance call. The client key falls back to the build's CLIENT_KEY and the
 * others to "". isUserLoggedIn is true only for a non-empty user key.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalralor.showcase.BuildConfig;

public class KeyKeeper {
	private final SharedPreferences preferences;

	private KeyKeeper(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("KEYS", Context.MODE_PRIVATE);
	}

	public static KeyKeeper getInstance(Context context) {
		return new KeyKeeper(context);
	}

	public String getClientKey() {
		return preferences.getString("client_key", BuildConfig.CLIENT_KEY);
	}

	public String getShowKey() {
		return preferences.getString("show_key", "");
	}

	public String getUserKey() {
		return preferences.getString("user_key", "");
	}

	public void setKeys(String showKey, String userKey) {
		// apply writes to disk in the background but updates the in-memory values at once, so
		// reads right after see the new keys. A null key removes its entry, so its getter returns
		// the default.
		preferences.edit().putString("show_key", showKey).putString("user_key", userKey).apply();
	}

	public boolean isUserLoggedIn() {
		return !TextUtils.isEmpty(getUserKey());
	}
}
