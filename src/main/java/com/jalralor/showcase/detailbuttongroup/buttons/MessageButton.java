/*
 * Opens an email composer with the session title as its subject and no recipient in the mailto:
 * URI. If no app handles ACTION_SENDTO, startActivity throws ActivityNotFoundException.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.SessionObject;

public class MessageButton extends CustomButton {
	private final SessionObject session;

	public MessageButton(Activity activity, SessionObject session) {
		super(activity);
		this.session = session;
	}

	@Override
	public String getLabel() {
		return "Message";
	}

	@Override
	public void onClick() {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
				.putExtra(Intent.EXTRA_SUBJECT, session.getSessionTitle()));
	}
}
