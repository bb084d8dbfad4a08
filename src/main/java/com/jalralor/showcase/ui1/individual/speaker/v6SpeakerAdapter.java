/*
 * Lists speakers as two-line rows, the name with a bookmark mark followed by the company, and
 * passes clicks to a callback.
 */
package com.jalralor.showcase.ui1.individual.speaker;

import android.content.Context;

import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.ui1.customviews.TextRowAdapter;

import java.util.List;

public class v6SpeakerAdapter extends TextRowAdapter<Speaker> {
	private final onItemClickCallBack callBack;

	public v6SpeakerAdapter(List<Speaker> speakers, onItemClickCallBack callBack) {
		super(speakers);
		this.callBack = callBack;
	}

	@Override
	protected String getText(Context context, Speaker speaker) {
		// trim drops the space when a name part is empty, so "" and "Lee" give "Lee". The bookmark
		// state is checked on every bind, so notifyDataSetChanged refreshes the mark.
		return (speaker.getFirstName() + " " + speaker.getLastName()).trim()
				+ (BookmarkButton.isBookmarked(context, speaker.getKeyId()) ? " (bookmarked)" : "") + "\n" + speaker.getCompany();
	}

	@Override
	protected void onClick(Speaker speaker) {
		callBack.onItemClick(speaker);
	}

	public interface onItemClickCallBack {
		void onItemClick(Speaker selectedSpeaker);
	}
}
