/*
 * Builds a single text card for the speaker named by the host activity's SPEAKER_KEY extra. The
 * full name is the title, followed by the company, a blank line and the bio.
 */
package com.jalralor.showcase.ui1.individual.speaker.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardSimpleText;

import java.util.List;

public class SpeakerDetailFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CustomDetailCardSimpleText card = new CustomDetailCardSimpleText(requireContext(), null);
		List<Speaker> speakers = Speaker.query(requireContext(), Speaker.BY_KEY, requireActivity().getIntent().getStringExtra(SpeakerDetailActivity.SPEAKER_KEY));
		// With no matching speaker, the card is returned with no content.
		if (!speakers.isEmpty()) {
			// If several rows share the key, only the first match is used.
			Speaker speaker = speakers.get(0);
			card.setContent(speaker.getFirstName() + " " + speaker.getLastName(), speaker.getCompany() + "\n\n" + speaker.getBio(), false);
		}
		return card;
	}
}
