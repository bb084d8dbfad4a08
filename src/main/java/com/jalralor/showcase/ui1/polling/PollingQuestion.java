/*
 * One poll question with its choices and the user's current answer, which may be null.
 */
package com.jalralor.showcase.ui1.polling;

import java.util.Arrays;
import java.util.List;

public class PollingQuestion {
	private final String questionKey, question;
	private final List<String> choices;
	private String answer;

	PollingQuestion(String questionKey, String question, String choices, String answer) {
		this.questionKey = questionKey;
		this.question = question;
		// The pipe is escaped because split takes a regex, so "Yes|No" gives two choices. Trailing
		// empty parts are dropped.
		this.choices = Arrays.asList(choices.split("\\|"));
		this.answer = answer;
	}

	public String getQuestionKey() {
		return questionKey;
	}

	public String getQuestion() {
		return question;
	}

	public List<String> getChoices() {
		return choices;
	}

	public String getAnswer() {
		return answer;
	}

	/**
	 * Package-private, so the answer changes through PollingHelper.saveAnswer.
	 */
	void setAnswer(String answer) {
		this.answer = answer;
	}
}
