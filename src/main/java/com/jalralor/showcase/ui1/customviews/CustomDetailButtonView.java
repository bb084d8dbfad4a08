/*
 * Lays out a row of plain buttons, one per CustomButton, each taking an equal share of the width.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalralor.showcase.detailbuttongroup.CustomButton;

import java.util.List;

public class CustomDetailButtonView extends LinearLayout {
	public CustomDetailButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setButtons(List<CustomButton> buttons) {
		// Clears the earlier buttons, so calling setButtons again replaces the row instead of
		// appending to it.
		removeAllViews();
		for (CustomButton customButton : buttons) {
			Button button = new Button(getContext());
			button.setText(customButton.getLabel());
			button.setAllCaps(false);
			button.setTextSize(12);
			button.setOnClickListener(v -> {
				customButton.onClick();
				// The label is read again after onClick, so a label that the click changes shows
				// at once.
				button.setText(customButton.getLabel());
			});
			// Width 0 with weight 1 splits the row evenly; three buttons each get a third.
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
