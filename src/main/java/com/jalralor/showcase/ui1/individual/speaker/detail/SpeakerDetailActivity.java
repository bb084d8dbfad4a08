/*
 * Hosts the speaker detail fragment, which reads the SPEAKER_KEY extra from this activity's
 * intent.
 */
package com.jalralor.showcase.ui1.individual.speaker.detail;

import android.os.Bundle;

import com.jalralor.showcase.parent.DetailActivity;

public class SpeakerDetailActivity extends DetailActivity {
	public static final String SPEAKER_KEY = "SPEAKER_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment, so it is added only on the
		// first create.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SpeakerDetailFragment()).commit();
	}
}
