/*
 * Runs a two-way exchange of the logged-in user's rows in the three TABLES for the current show.
 * startSync puts each table's rows into one JSON object keyed by table name, posts it, and writes
 * every row of the reply back into USER_DB, replacing rows by key. A logged-out user skips the
 * exchange and counts as success. A network or JSON error returns false, possibly after some reply
 * rows are already written.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.JsonUtil;
import com.jalralor.showcase.webservices.Server;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Sends the user's bookmarks and CE credits, notes and ratings, and keeps the rows that the server holds for the user. */
public class UserDbSync {
	private static final String[] TABLES = {"net_itinerary", "net_notes", "net_rating"};
	private final Context context;

	public UserDbSync(Context context) {
		this.context = context;
	}

	public boolean startSync() {
		KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
		if (!keyKeeper.isUserLoggedIn())
			return true;
		SQLiteDatabase db = DatabaseHelper.getInstance(context).db;
		try {
			JSONObject sent = new JSONObject();
			for (String table : TABLES)
				try (Cursor cursor = db.rawQuery("select * from USER_DB." + table + " where show_id = ?", new String[]{keyKeeper.getShowKey()})) {
					sent.put(table, JsonUtil.toJsonArray(cursor));
				}
			JSONObject held = new JSONObject(new Server().post(Server.url("user_sync", "show_key", keyKeeper.getShowKey(),
					"user_key", keyKeeper.getUserKey()), sent.toString()));
			// Tables missing from the reply are skipped. Local rows absent from the reply are left
			// as they are, so this step only adds or overwrites rows.
			for (String table : TABLES) {
				JSONArray rows = held.optJSONArray(table);
				for (int index = 0; rows != null && index < rows.length(); index++) {
					JSONObject row = rows.getJSONObject(index);
					ContentValues values = new ContentValues();
					for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
						String column = columns.next();
						// JSON nulls become SQL NULL. Every other value is stored as its toString
						// text, e.g. the number 1 as "1", and the column's type affinity turns it
						// back into a number.
						if (row.isNull(column))
							values.putNull(column);
						else
							values.put(column, row.get(column).toString());
					}
					db.insertWithOnConflict("USER_DB." + table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
