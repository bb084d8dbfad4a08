/*
 * Shows a five-item list and passes the chosen star count to RatingFeature; isEnable asks the same
 * feature whether rating is on.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.ui1.session.detail.RatingFeature;

public class RateButton extends CustomButton {
	private static final String[] STARS = {"1", "2", "3", "4", "5"};
	private final RatingFeature ratingFeature;

	public RateButton(Activity activity, RatingFeature ratingFeature) {
		super(activity);
		this.ratingFeature = ratingFeature;
	}

	public boolean isEnable() {
		return ratingFeature.isRatingEnabled();
	}

	@Override
	public String getLabel() {
		return "Rate";
	}

	@Override
	public void onClick() {
		new AlertDialog.Builder(activity).setTitle("Rate this session")
				.setItems(STARS, (dialog, which) -> ratingFeature.rate(which + 1)).show();
	}
}
