/*
 * Reads a session's poll and the user's saved answers from the local databases, and stores new
 * answers while keeping the in-memory question in step.
 */
package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

public class PollingHelper {
	/** The session's poll of the given type (pol_mast) with its questions and the user's answers; null when none. */
	public static PollingInfo getPollWithUserAnswers(Context context, String sessionKey, int type) {
		PollingInfo pollingInfo = null;
		// The left join keeps unanswered questions with a null answer. The inner join on questions
		// means a poll with no active questions returns no rows.
		try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery("select p.title, q.key_id, q.question, q.choices, a.answer " +
				"from SHOW_DB.pol_mast p join SHOW_DB.pol_question q on q.parent_key = p.key_id and q.active = 1 " +
				"left join USER_DB.net_polling_answers a on a.link_key = q.key_id and a.active = 1 " +
				"where p.show_id = ? and p.link_key = ? and p.type = ? and p.active = 1 order by q.display_order",
				new String[]{KeyKeeper.getInstance(context).getShowKey(), sessionKey, String.valueOf(type)})) {
			while (cursor.moveToNext()) {
				// Every row repeats the poll title, so the PollingInfo is made from the first row
				// and later rows only add questions, in display_order.
				if (pollingInfo == null)
					pollingInfo = new PollingInfo(cursor.getString(0));
				pollingInfo.getQuestionObjects().add(new PollingQuestion(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
			}
		}
		// Returns null when nothing matched, so callers must check before using the result.
		return pollingInfo;
	}

	public static void saveAnswer(Context context, PollingQuestion question, String answer) {
		// The question key serves as both the row key and the link key, matching a.link_key in the
		// read query.
		DatabaseHelper.getInstance(context).saveUserRow("net_polling_answers", question.getQuestionKey(), question.getQuestionKey(), 2, "answer", answer);
		// Updated after the write so the shown answer follows the stored one.
		question.setAnswer(answer);
	}
}
