/*
 * Loads sessions from SHOW_DB for the current show through DatabaseHelper's shared connection, and
 * opens a session's detail screen. query filters active inv_mast rows on one chosen column, joins
 * an optional room title, counts active linked sup_mast rows and orders by display_order. The
 * private constructor reads those nine columns by position, so the select list and the constructor
 * must change together.
 */
package com.jalralor.showcase.obj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class SessionObject {
	private final String sessionKeyId, sessionTitle, sessionDescription, sessionStartTime, sessionEndTime, sessionRoomKey, sessionRoomName;
	private final int sessionType;
	private final boolean sponsors;

	private SessionObject(Cursor cursor) {
		sessionKeyId = cursor.getString(0);
		sessionType = cursor.getInt(1);
		sessionTitle = cursor.getString(2);
		sessionDescription = cursor.getString(3);
		sessionStartTime = cursor.getString(4);
		sessionEndTime = cursor.getString(5);
		sessionRoomKey = cursor.getString(6);
		sessionRoomName = cursor.getString(7);
		// Only zero versus non-zero matters, so counts of 1 and 3 both give true.
		sponsors = cursor.getInt(8) > 0;
	}

	public static List<SessionObject> query(Context context, String column, String key) {
		List<SessionObject> sessions = new ArrayList<>();
		// column is pasted into the SQL text, so it must be a real inv_mast column name; only key
		// is bound as a value.
		String sql = "select m.key_id, m.type, m.title, m.description, m.start_time, m.end_time, m.room_key, r.title room_name, " +
				"(select count(*) from SHOW_DB.sup_mast s where s.parent_key = m.key_id and s.type = 995 and s.active = 1) sponsors " +
				"from SHOW_DB.inv_mast m left join SHOW_DB.inv_detail r on r.key_id = m.room_key and r.type = 681 " +
				"where m.show_id = ? and m.active = 1 and m." + column + " = ? order by m.display_order";
		// A missing SHOW_DB or table makes rawQuery throw. Unlike queryStrings, nothing is caught
		// here.
		try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql, new String[]{KeyKeeper.getInstance(context).getShowKey(), key})) {
			while (cursor.moveToNext())
				sessions.add(new SessionObject(cursor));
		}
		return sessions;
	}

	public String getSessionKeyId() {
		return sessionKeyId;
	}

	public int getSessionType() {
		return sessionType;
	}

	public String getSessionTitle() {
		return sessionTitle;
	}

	public String getSessionDescription() {
		return sessionDescription;
	}

	public String getSessionStartTime() {
		return sessionStartTime;
	}

	public String getSessionEndTime() {
		return sessionEndTime;
	}

	public String getSessionRoomKey() {
		return sessionRoomKey;
	}

	public String getSessionRoomName() {
		return sessionRoomName;
	}

	public boolean hasSponsors() {
		return sponsors;
	}

	public void openDetailActivity(Activity activity) {
		// Passes only sessionKeyId as the SESSION_KEY extra.
		activity.startActivity(new Intent(activity, v6SessionDetailActivity.class).putExtra(v6SessionDetailActivity.SESSION_KEY, sessionKeyId));
	}
}
