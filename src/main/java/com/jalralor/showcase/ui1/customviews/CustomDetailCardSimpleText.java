/*
 * A base card: a vertical LinearLayout with a bold title line followed by added text or button
 * rows. setTitle clears the card and makes it visible. Each content method therefore calls it
 * first and then adds rows, and subclasses use addText and addButton the same way.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A card with a title and lines of text, shown once it has content; the other cards build on it. */
public class CustomDetailCardSimpleText extends LinearLayout {
	public CustomDetailCardSimpleText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Converts 12 dp to pixels; at density 2.0 this gives 24 px.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
	}

	protected void setTitle(String title) {
		// Removing all views here is what makes every setContent or load call replace the card's
		// content.
		removeAllViews();
		addText(title).setTypeface(Typeface.DEFAULT_BOLD);
		setVisibility(VISIBLE);
	}

	protected TextView addText(CharSequence text) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		addView(textView);
		// The TextView is returned so callers can style it or attach a click listener.
		return textView;
	}

	protected Button addButton(String text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		addView(button);
		return button;
	}

	public void setContent(String title, String text, boolean isHtml) {
		setTitle(title);
		// Html.fromHtml gets "" in place of null, while plain text is passed through unchanged.
		addText(isHtml ? Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_COMPACT) : text);
	}

	public void setContent(String title, String text, int color) {
		setTitle(title);
		addText(text).setTextColor(color);
	}

	public void setContentWithLink(Activity activity, String title, String linkText, String url) {
		setTitle(title);
		// The URL is parsed only when the button is clicked, and is opened with ACTION_VIEW.
		addButton(linkText, v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
	}
}
