/*
 * Reads speakers from SHOW_DB.con_mast for the current show and opens a speaker's detail screen.
 * Each condition constant is an SQL fragment that query appends after the show and active filters.
 * Results are sorted by last name, then first name, and read into the constructor by column
 * position.
 */
package com.jalralor.showcase.obj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.individual.speaker.detail.SpeakerDetailActivity;

import java.util.ArrayList;
import java.util.List;

/** A speaker (con_mast row); con_detail type 404 rows tie speakers to sessions. */
public class Speaker {
	/**
	 * key is a session key matched against inv_dtl_key. A speaker linked more than once still
	 * appears once, because IN only tests membership.
	 */
	public static final String OF_SESSION = "key_id in (select parent_key from SHOW_DB.con_detail where type = 404 and active = 1 and inv_dtl_key = ?)";
	/**
	 * Selects by the speaker's own key_id.
	 */
	public static final String BY_KEY = "key_id = ?";
	private final String keyId, firstName, lastName, company, bio;

	private Speaker(Cursor cursor) {
		keyId = cursor.getString(0);
		firstName = cursor.getString(1);
		lastName = cursor.getString(2);
		company = cursor.getString(3);
		bio = cursor.getString(4);
	}

	/** The show's active speakers that match condition (OF_SESSION or BY_KEY) for key. */
	public static List<Speaker> query(Context context, String condition, String key) {
		List<Speaker> speakers = new ArrayList<>();
		// condition must hold exactly one ? placeholder, because the argument array has two
		// entries: the show key and key.
		try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery("select key_id, first_name, last_name, company, bio " +
				"from SHOW_DB.con_mast where show_id = ? and active = 1 and " + condition + " order by last_name, first_name",
				new String[]{KeyKeeper.getInstance(context).getShowKey(), key})) {
			while (cursor.moveToNext())
				speakers.add(new Speaker(cursor));
		}
		return speakers;
	}

	public String getKeyId() {
		return keyId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompany() {
		return company;
	}

	public String getBio() {
		return bio;
	}

	public void openDetailActivity(Activity activity) {
		// Passes only keyId as the SPEAKER_KEY extra.
		activity.startActivity(new Intent(activity, SpeakerDetailActivity.class).putExtra(SpeakerDetailActivity.SPEAKER_KEY, keyId));
	}
}
