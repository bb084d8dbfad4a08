/*
 * Loads the tag pills of one session into a list. buildMap must run before getSessionPills, which
 * returns that same list.
 */
package com.jalralor.showcase.ui1.session;

import android.content.Context;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.ArrayList;
import java.util.List;

/** The pills (inv_detail type 685 titles) that tag a session. */
public class SessionPillFeature {
	private final Context context;
	private final List<Pill> sessionPills = new ArrayList<>();

	public SessionPillFeature(Context context) {
		this.context = context;
	}

	public void buildMap(String sessionKey) {
		// Clearing first lets buildMap be called again for another session without mixing in old
		// pills.
		sessionPills.clear();
		for (String name : DatabaseHelper.getInstance(context).queryStrings("select title from SHOW_DB.inv_detail where show_id = ? " +
				"and parent_key = ? and type = 685 and active = 1 order by display_order", KeyKeeper.getInstance(context).getShowKey(), sessionKey))
			sessionPills.add(new Pill(name));
	}

	public List<Pill> getSessionPills() {
		// The live list is returned, so a later buildMap changes what callers already hold.
		return sessionPills;
	}

	public static class Pill {
		private final String pill;

		Pill(String pill) {
			this.pill = pill;
		}

		public String getPill() {
			return pill;
		}
	}
}
