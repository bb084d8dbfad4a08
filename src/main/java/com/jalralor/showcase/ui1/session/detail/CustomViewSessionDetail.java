/*
 * A session header card whose extra lines are switched on by the show's display-config entries.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardSimpleText;
import com.jalralor.showcase.utils.Formatter;

import java.util.List;

public class CustomViewSessionDetail extends CustomDetailCardSimpleText {
	public CustomViewSessionDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bind(Context context, SessionObject session, List<String> displayConfig) {
		setTitle(session.getSessionTitle());
		// Each line appears only if its name is in displayConfig. "room" also needs a non-empty
		// room name, so the card may contain just the title.
		if (displayConfig.contains("time"))
			addText(Formatter.getSessionTime(session.getSessionStartTime(), session.getSessionEndTime()));
		if (displayConfig.contains("room") && !TextUtils.isEmpty(session.getSessionRoomName()))
			addText(session.getSessionRoomName());
	}
}
