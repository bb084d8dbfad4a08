/*
 * Toggles a bookmark for one item by reading and writing USER_DB.net_itinerary through
 * DatabaseHelper.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Context;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.persistent.KeyKeeper;

public class BookmarkButton extends CustomButton {
	private final int type;
	private final String key;

	public BookmarkButton(Activity activity, int type, String key) {
		super(activity);
		this.type = type;
		this.key = key;
	}

	/**
	 * Any active row for the current show that links to key with isConDetailCECredit 'false'
	 * counts as a bookmark, not only the BM- row.
	 */
	public static boolean isBookmarked(Context context, String key) {
		return !DatabaseHelper.getInstance(context).queryStrings("select key_id from USER_DB.net_itinerary where show_id = ? and link_key = ? " +
				"and isConDetailCECredit = 'false' and active = 1", KeyKeeper.getInstance(context).getShowKey(), key).isEmpty();
	}

	@Override
	public String getLabel() {
		return isBookmarked(activity, key) ? "Bookmarked" : "Bookmark";
	}

	@Override
	public void onClick() {
		// Flips the state: a bookmarked item's BM-<key> row is rewritten with active 0, otherwise
		// with 1. Because the row is replaced, the next getLabel reads the new state.
		DatabaseHelper.getInstance(activity).saveUserRow("net_itinerary", "BM-" + key, key, type, "active", isBookmarked(activity, key) ? 0 : 1);
	}
}
