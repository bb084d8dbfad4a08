package com.jalralor.showcase.parent;

import androidx.appcompat.app.AppCompatActivity;

/** A detail screen: the up arrow of its bar goes back. */
public class DetailActivity extends AppCompatActivity {
	@Override
	public boolean onSupportNavigateUp() {
		// Goes back to the previous screen rather than to a fixed parent.
		finish();
		return true;
	}
}
