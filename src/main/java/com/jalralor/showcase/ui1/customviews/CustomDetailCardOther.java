/*
 * Shows a session's surveys and tag pills as text lines in one card, or hides the card when it has
 * neither.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.jalralor.showcase.ui1.session.SessionPillFeature;

import java.util.List;
import java.util.stream.Collectors;

public class CustomDetailCardOther extends CustomDetailCardSimpleText {
	public CustomDetailCardOther(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadSurveyAndPills(Activity activity, String title, List<String> surveyList, List<SessionPillFeature.Pill> pills) {
		if (surveyList.isEmpty() && pills.isEmpty()) {
			setVisibility(GONE);
			return;
		}
		// setTitle clears the card first, so a repeated call replaces the lines rather than adding
		// to them.
		setTitle(title);
		for (String survey : surveyList)
			addText("Survey: " + survey);
		// All pills go on one line; pills A and B give "Tags: A, B".
		if (!pills.isEmpty())
			addText("Tags: " + pills.stream().map(SessionPillFeature.Pill::getPill).collect(Collectors.joining(", ")));
	}
}
