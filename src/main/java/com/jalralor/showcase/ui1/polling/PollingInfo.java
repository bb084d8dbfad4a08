/*
 * A poll's title with its questions in order. The list is mutable and is filled by PollingHelper
 * as rows are read.
 */
package com.jalralor.showcase.ui1.polling;

import java.util.ArrayList;
import java.util.List;

public class PollingInfo {
	private final String title;
	private final List<PollingQuestion> questionObjects = new ArrayList<>();

	PollingInfo(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public List<PollingQuestion> getQuestionObjects() {
		return questionObjects;
	}
}
