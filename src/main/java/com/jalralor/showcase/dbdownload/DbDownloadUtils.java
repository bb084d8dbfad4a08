/*
 * Maps a show key to its folder and database file under the files directory, keeps each show's
 * public URL in the GLOBAL preferences, and switches the app to a show. resetApplicationKey
 * records the keys, stores the show's database path in Database, then has DatabaseHelper reattach
 * SHOW_DB. That order matters because the reattach reads the path back from Database.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.io.File;

public class DbDownloadUtils {
	public static String getThisShowFolder(Context context, String showKey) {
		File folder = new File(context.getFilesDir(), "shows" + File.separator + showKey);
		// mkdirs runs on every call, so even a path lookup creates shows/<showKey>.
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	public static String getThisShowDbPath(Context context, String showKey) {
		return getThisShowFolder(context, showKey) + File.separator + "eshowMainDBiOS7.sqlite";
	}

	public static String getPublicUrl(Context context, String showKey) {
		return context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).getString("public_url_" + showKey, "");
	}

	public static void setPublicUrl(Context context, String showKey, String publicUrl) {
		context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).edit().putString("public_url_" + showKey, publicUrl).apply();
	}

	/** Makes the show, its database and the user current; false without a show key. */
	public static boolean resetApplicationKey(Context context, String showKey, String userKey) {
		if (TextUtils.isEmpty(showKey))
			return false;
		KeyKeeper.getInstance(context).setKeys(showKey, userKey);
		Database.getInstance(context).setCurrentShowDatabase(getThisShowDbPath(context, showKey));
		DatabaseHelper.getInstance(context).reAttachShowDB();
		return true;
	}
}
