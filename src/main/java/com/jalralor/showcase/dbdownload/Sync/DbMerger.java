/*
 * Merges one SQLite file into a schema already attached to DatabaseHelper's shared connection;
 * ShowDbSync uses it with SHOW_DB as the target. startJob runs attach, copy and detach inside
 * synchronized(helper) and returns false when any SQL step throws.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalralor.showcase.db.DatabaseHelper;

import java.util.List;

/** Attaches a database file under one name and copies its rows into the same tables under another. */
public class DbMerger {
	private final Context context;
	private final String path, fromName, toName;

	public DbMerger(Context context, String path, String fromName, String toName) {
		this.context = context;
		this.path = path;
		this.fromName = fromName;
		this.toName = toName;
	}

	public boolean startJob() {
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		synchronized (helper) {
			SQLiteDatabase db = helper.db;
			try {
				db.execSQL("ATTACH DATABASE ? AS " + fromName, new Object[]{path});
				try {
					List<String> tables = helper.queryStrings("select name from " + fromName + ".sqlite_master where type = 'table'");
					// Copies each source table whole into the same-named table of toName, which
					// must already exist. SELECT * fills columns by position, so both tables need
					// the same column order. INSERT OR REPLACE lets a row with an existing key
					// overwrite it.
					for (String table : tables)
						db.execSQL("INSERT OR REPLACE INTO " + toName + ".\"" + table + "\" SELECT * FROM " + fromName + ".\"" + table + "\"");
				} finally {
					// The finally block detaches even when a copy fails, so the same fromName can
					// be attached again on the next call.
					db.execSQL("DETACH DATABASE " + fromName);
				}
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
