/*
 * Parses a server reply holding a session's questions into display lines. It keeps the session key
 * so that a new question can be posted for the same session.
 */
package com.jalralor.showcase.ui1.QuestionAnswers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The questions asked so far about a session: {"DATA": [{"QUESTION": ..., "TO": ...}, ...]}. */
public class QuestionsInfoObject {
	private final String sessionKey;
	private final List<String> questions = new ArrayList<>();

	public QuestionsInfoObject(String sessionKey, JSONObject json) throws JSONException {
		this.sessionKey = sessionKey;
		// getJSONArray and getString throw JSONException when DATA, QUESTION or TO is missing, so
		// one bad entry fails the whole parse.
		JSONArray data = json.getJSONArray("DATA");
		for (int index = 0; index < data.length(); index++)
			questions.add(format(data.getJSONObject(index).getString("QUESTION"), data.getJSONObject(index).getString("TO")));
	}

	/**
	 * Shared with the card that posts questions, so a sent question looks like the loaded ones:
	 * format("Where?", "panel") gives "Q to panel: Where?".
	 */
	public static String format(String question, String to) {
		return "Q to " + to + ": " + question;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public List<String> getQuestions() {
		return questions;
	}
}
