/*
 * Downloads the current show's polling archive into the show folder and uploads the logged-in
 * user's polling answers. downloadPollingFile passes Server.download the archive and inner file
 * names and returns its path. commit reads USER_DB.net_polling_answers for the current show
 * through the shared connection and posts every row as one JSON array.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.JsonUtil;
import com.jalralor.showcase.webservices.Server;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class PollingSync {
	private final Context context;
	private final KeyKeeper keyKeeper;

	public PollingSync(Context context) {
		this.context = context;
		keyKeeper = KeyKeeper.getInstance(context);
	}

	public String downloadPollingFile() throws IOException {
		String showKey = keyKeeper.getShowKey();
		return new Server().download(Server.url("polling_file", "show_key", showKey),
				new File(DbDownloadUtils.getThisShowFolder(context, showKey)), "polling.zip", "polling.sqlite");
	}

	public void commit() {
		// Without a user key nothing is sent and the answers stay in USER_DB.
		if (!keyKeeper.isUserLoggedIn())
			return;
		try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(
				"select * from USER_DB.net_polling_answers where show_id = ?", new String[]{keyKeeper.getShowKey()})) {
			// Rows are posted whatever their active value and are not deleted or marked
			// afterwards, so every commit sends them all again. Errors are printed, not reported
			// to the caller.
			new Server().post(Server.url("poll_answers", "show_key", keyKeeper.getShowKey(), "user_key", keyKeeper.getUserKey()),
					JsonUtil.toJsonArray(cursor).toString());
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}
}
