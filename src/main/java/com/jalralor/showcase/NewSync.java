/*
 * Finds which server hosts a client's shows and asks that server for one show's database.
 * getDbRequest fetches the client's setup JSON, stores the matching show's PUBLIC_URL through
 * DbDownloadUtils, then builds a show_db query on the SERVER address. The request runs
 * synchronously, so it must not be called on the main thread.
 */
package com.jalralor.showcase;

import android.content.Context;

import com.jalralor.showcase.constant.Defines;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.webservices.Server;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSync {
	/** Asks for the client's server, keeps the show's public URL ("" when none) and requests the show database there. */
	public static Response getDbRequest(Context context, String clientKey, String showKey, int version) throws IOException {
		String serverUrl;
		try {
			JSONObject server = new JSONObject(new Server().run(Defines.INITIAL_WEB_SERVICES + clientKey));
			JSONArray shows = server.getJSONArray("SHOWS");
			String publicUrl = "";
			// If several entries share the show key, the last one wins. If none match, "" is
			// stored and overwrites any earlier URL.
			for (int index = 0; index < shows.length(); index++)
				if (showKey.equals(shows.getJSONObject(index).optString("SHOW_KEY")))
					publicUrl = shows.getJSONObject(index).optString("PUBLIC_URL");
			DbDownloadUtils.setPublicUrl(context, showKey, publicUrl);
			serverUrl = server.getString("SERVER");
		} catch (JSONException e) {
			// A missing SHOWS array or SERVER field is rethrown as IOException, the only checked
			// exception callers see.
			throw new IOException(e);
		}
		HttpUrl url = HttpUrl.get(serverUrl).newBuilder().addQueryParameter("method", "show_db")
				.addQueryParameter("client_key", clientKey).addQueryParameter("show_key", showKey)
				.addQueryParameter("version", String.valueOf(version)).build();
		// The caller owns the returned Response and must close it. A non-2xx status comes back as
		// a Response, not as an exception.
		return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
	}
}
