/*
 * Shares the session title and its formatted time span as plain text through the system chooser.
 * Visibility depends on whether the display options list contains "share".
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;

import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.utils.Formatter;

import java.util.List;

public class ShareButton extends CustomButton {
	private final SessionObject session;
	private final List<String> displayConfig;

	public ShareButton(Activity activity, SessionObject session, List<String> displayConfig) {
		super(activity);
		this.session = session;
		this.displayConfig = displayConfig;
	}

	public boolean shouldDisplayButton() {
		// This is an exact, case-sensitive match, and displayConfig must not be null.
		return displayConfig.contains("share");
	}

	@Override
	public String getLabel() {
		return "Share";
	}

	@Override
	public void onClick() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
				session.getSessionTitle() + "\n" + Formatter.getSessionTime(session.getSessionStartTime(), session.getSessionEndTime()));
		// createChooser shows the picker even when only one app can take the text.
		activity.startActivity(Intent.createChooser(send, "Share"));
	}
}
