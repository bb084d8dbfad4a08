/*
 * Decides whether a session type can be rated and saves a star rating for the session into the
 * user database.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.app.Activity;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;

/** Rating of a session, kept in USER_DB.net_rating. Meetings are not rated. */
public class RatingFeature {
	private final Activity activity;
	private final SessionObject session;
	private final int type;

	public RatingFeature(Activity activity, SessionObject session, int type) {
		this.activity = activity;
		this.session = session;
		this.type = type;
	}

	public boolean isRatingEnabled() {
		// Compares the type given at construction with MEETING_TYPE, not the session's own type.
		return type != v6SessionDetailActivity.MEETING_TYPE;
	}

	public void rate(int stars) {
		// The key is "RATE-" plus the session key, such as "RATE-S12", giving one rating row key
		// per session.
		DatabaseHelper.getInstance(activity).saveUserRow("net_rating", "RATE-" + session.getSessionKeyId(), session.getSessionKeyId(), type, "rating", stars);
	}
}
