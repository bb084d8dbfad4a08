/*
 * Builds a per-application singleton around one SQLite connection whose main database is in
 * memory, so lasting data lives only in the attached files. The constructor attaches
 * userDB.sqlite, creates any missing user tables, then attaches the show file path stored in
 * Database. Other classes read through the public db field or queryStrings. User rows are written
 * through saveUserRow, which stamps each row with the current show key. checkWorkQueueAnalytics
 * drains the queued analytics rows to the server.
 */
package com.jalralor.showcase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.JsonUtil;
import com.jalralor.showcase.webservices.Server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** One connection with the user's database attached as USER_DB and the current show database as SHOW_DB. */
public class DatabaseHelper {
	/**
	 * Column lists appended after "CREATE TABLE IF NOT EXISTS USER_DB.". key_id is the primary key
	 * in every table, which lets saveUserRow and UserDbSync replace a row by its key.
	 */
	private static final String[] USER_DB_TABLES = {
			"net_itinerary (key_id TEXT PRIMARY KEY, show_id TEXT, link_key TEXT, type INTEGER, CE_credits REAL, isConDetailCECredit TEXT DEFAULT 'false', active INTEGER)",
			"net_notes (key_id TEXT PRIMARY KEY, show_id TEXT, link_key TEXT, type INTEGER, note TEXT, active INTEGER)",
			"net_rating (key_id TEXT PRIMARY KEY, show_id TEXT, link_key TEXT, type INTEGER, rating INTEGER, active INTEGER)",
			"net_polling_answers (key_id TEXT PRIMARY KEY, show_id TEXT, link_key TEXT, type INTEGER, answer TEXT, active INTEGER)",
			"work_queue_analytics (key_id TEXT PRIMARY KEY, show_id TEXT, action TEXT, link_key TEXT)"};
	private static DatabaseHelper instance;

	private final Context context;
	public final SQLiteDatabase db;

	private DatabaseHelper(Context context) {
		this.context = context;
		// create(null) opens an in-memory main database, so nothing written to unqualified tables
		// outlives the process.
		db = SQLiteDatabase.create(null);
		db.execSQL("ATTACH DATABASE ? AS USER_DB", new Object[]{new File(context.getFilesDir(), "userDB.sqlite").getPath()});
		// IF NOT EXISTS makes this a no-op for tables already in the file, so an existing table
		// keeps its old columns even if this list changes.
		for (String table : USER_DB_TABLES)
			db.execSQL("CREATE TABLE IF NOT EXISTS USER_DB." + table);
		reAttachShowDB();
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		Context application = context.getApplicationContext();
		// A different application context rebuilds the helper. Otherwise every caller shares this
		// connection and the attachments made on it.
		if (instance == null || instance.context != application)
			instance = new DatabaseHelper(application);
		return instance;
	}

	/** Attaches the current show database anew; DbMerger locks this helper too, so SHOW_DB can't change under it. */
	public synchronized void reAttachShowDB() {
		try {
			db.execSQL("DETACH DATABASE SHOW_DB");
		} catch (SQLiteException e) {
			// not attached yet
		}
		// With no stored path, or a path whose file is missing, SHOW_DB stays detached. Queries
		// naming SHOW_DB tables then fail until a later call finds the file.
		String path = Database.getInstance(context).getCurrentShowDatabase();
		if (!TextUtils.isEmpty(path) && new File(path).exists())
			db.execSQL("ATTACH DATABASE ? AS SHOW_DB", new Object[]{path});
	}

	/**
	 * Returns column 0 of each row as a string. On an SQL error the trace is printed and the
	 * values read before it are returned, usually none, so an empty list can mean either failure
	 * or no rows.
	 */
	public List<String> queryStrings(String sql, String... args) {
		List<String> values = new ArrayList<>();
		try (Cursor cursor = db.rawQuery(sql, args)) {
			while (cursor.moveToNext())
				values.add(cursor.getString(0));
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return values;
	}

	/** Writes the user's row keyId for the current show, active unless the column values say otherwise, over any row of that key. */
	public void saveUserRow(String table, String keyId, String linkKey, int type, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		values.put("active", 1);
		// Entries are read as column, value pairs, and a trailing unpaired entry is skipped.
		// Values are stored as String.valueOf text, so ("active", 0) replaces the default 1 with
		// "0". Pairs cannot override key_id, show_id, link_key or type, because those are put
		// afterwards.
		for (int index = 0; index + 1 < columnsAndValues.length; index += 2)
			values.put((String) columnsAndValues[index], String.valueOf(columnsAndValues[index + 1]));
		values.put("key_id", keyId);
		values.put("show_id", KeyKeeper.getInstance(context).getShowKey());
		values.put("link_key", linkKey);
		values.put("type", type);
		// REPLACE deletes any row with the same key_id and inserts this one. Columns not set here
		// go back to their defaults, e.g. isConDetailCECredit becomes 'false'.
		db.insertWithOnConflict("USER_DB." + table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Reads the whole queue first, then posts each row as JSON and deletes it by key_id only after
	 * its post returns. An exception ends the loop, leaving that row and every later one queued
	 * for the next call.
	 */
	public void checkWorkQueueAnalytics() {
		try (Cursor cursor = db.rawQuery("select * from USER_DB.work_queue_analytics", null)) {
			JSONArray rows = JsonUtil.toJsonArray(cursor);
			String url = Server.url("analytics", "show_key", KeyKeeper.getInstance(context).getShowKey());
			for (int index = 0; index < rows.length(); index++) {
				new Server().post(url, rows.getJSONObject(index).toString());
				db.delete("USER_DB.work_queue_analytics", "key_id = ?", new String[]{rows.getJSONObject(index).getString("key_id")});
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}
}
