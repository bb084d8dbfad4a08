/*
 * Fetches image lists for the current show and, when a user is logged in, for that user, then
 * downloads each listed file. Each get must come before its commit, because the get stores the
 * list in a field that the commit reads. Show images go to the show's folder and user images to
 * users/<userKey> under the files directory.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;

import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.Server;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Lists the show's and the user's images, then saves them; a list that fails is null. */
public class ImagesSync {
	private final Context context;
	private final KeyKeeper keyKeeper;
	private JSONArray showImages, userImages;

	public ImagesSync(Context context) {
		this.context = context;
		keyKeeper = KeyKeeper.getInstance(context);
	}

	public JSONArray getShowImages() {
		// A failed request stores null here as well as returning it, which replaces any earlier
		// list.
		return showImages = list(Server.url("show_images", "show_key", keyKeeper.getShowKey()));
	}

	public void commitShowImage() throws IOException, JSONException {
		save(showImages, new File(DbDownloadUtils.getThisShowFolder(context, keyKeeper.getShowKey())));
	}

	public JSONArray getUserImages() {
		// A logged-out user gets null without a request, and userImages keeps whatever it held
		// before.
		if (!keyKeeper.isUserLoggedIn())
			return null;
		return userImages = list(Server.url("user_images", "show_key", keyKeeper.getShowKey(), "user_key", keyKeeper.getUserKey()));
	}

	public void commitUserImage() throws IOException, JSONException {
		save(userImages, new File(context.getFilesDir(), "users" + File.separator + keyKeeper.getUserKey()));
	}

	/**
	 * Expects a JSON object with a DATA array; network and parse errors both yield null.
	 */
	private JSONArray list(String url) {
		try {
			return new JSONObject(new Server().run(url)).getJSONArray("DATA");
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * images must not be null. Each entry needs URL and NAME, and NAME becomes the file name
	 * inside folder. An error on one entry stops the rest, and files saved before it stay on disk.
	 */
	private void save(JSONArray images, File folder) throws IOException, JSONException {
		folder.mkdirs();
		for (int index = 0; index < images.length(); index++) {
			JSONObject image = images.getJSONObject(index);
			new Server().save(image.getString("URL"), new File(folder, image.getString("NAME")));
		}
	}
}
