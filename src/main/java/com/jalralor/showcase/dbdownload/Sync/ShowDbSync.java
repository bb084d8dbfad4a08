/*
 * Pulls an incremental update for the current show and merges it into the attached show database.
 * downloadSyncFile reads db_sync_number from the GLOBAL preferences, 0 if never stored, and
 * downloads that number's sync archive into the show folder. It then hands the extracted file to
 * DbMerger under the name SHOW_SYNC_DB, with SHOW_DB as the target.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.Server;

import java.io.File;
import java.io.IOException;

public class ShowDbSync {
	private final Context context;

	public ShowDbSync(Context context) {
		this.context = context;
	}

	/** Gets the show's sync file for the kept sync number and applies its rows to SHOW_DB. */
	public void downloadSyncFile() throws IOException {
		String showKey = KeyKeeper.getInstance(context).getShowKey();
		// The sync number is only read here, never advanced.
		int syncNumber = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).getInt("db_sync_number", 0);
		String path = new Server().download(Server.url("sync_file", "show_key", showKey, "sync_number", String.valueOf(syncNumber)),
				new File(DbDownloadUtils.getThisShowFolder(context, showKey)), "syncDb.zip", "syncDb.sqlite");
		if (TextUtils.isEmpty(path) || !new DbMerger(context, path, "SHOW_SYNC_DB", "SHOW_DB").startJob())
			throw new IOException("The sync file could not be applied");
	}
}
