/*
 * Writes JSON text into the app's private files folder and turns database cursor rows into a JSON
 * array. toJsonArray reads the cursor from its current position to the end, one object per row,
 * keyed by column name.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static void saveShowJson(Context context, String json, String fileName) throws IOException {
		// An earlier file of the same name is overwritten.
		try (FileOutputStream output = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
			output.write(json.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static JSONArray toJsonArray(Cursor cursor) throws JSONException {
		JSONArray rows = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int index = 0; index < cursor.getColumnCount(); index++)
				row.put(cursor.getColumnName(index), cursor.isNull(index) ? JSONObject.NULL : cursor.getString(index));
			rows.put(row);
		}
		return rows;
	}
}
