/*
 * Base class for detail-screen buttons: a subclass supplies a label and a click action that work
 * against the activity passed to the constructor.
 */
package com.jalralor.showcase.detailbuttongroup;

import android.app.Activity;

public abstract class CustomButton {
	protected final Activity activity;

	protected CustomButton(Activity activity) {
		this.activity = activity;
	}

	public abstract String getLabel();

	public abstract void onClick();
}
