/*
 * Lists sessions as rows showing the title, a bookmark mark and the formatted time, and sends
 * clicks to a callback.
 */
package com.jalralor.showcase.ui1.session;

import android.content.Context;

import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.ui1.customviews.TextRowAdapter;
import com.jalralor.showcase.utils.Formatter;

import java.util.List;

public class SessionAdapter extends TextRowAdapter<SessionObject> {
	private final onItemClickCallBack callBack;

	public SessionAdapter(List<SessionObject> sessions, onItemClickCallBack callBack) {
		super(sessions);
		this.callBack = callBack;
	}

	@Override
	protected String getText(Context context, SessionObject session) {
		// Bookmark state is read at each bind, so notifyDataSetChanged after a bookmark change
		// updates the mark.
		return session.getSessionTitle() + (BookmarkButton.isBookmarked(context, session.getSessionKeyId()) ? " (bookmarked)" : "")
				+ "\n" + Formatter.getSessionTime(session.getSessionStartTime(), session.getSessionEndTime());
	}

	@Override
	protected void onClick(SessionObject session) {
		// The clicked row's session is passed on unchanged; the callback decides what happens
		// next.
		callBack.onItemClick(session);
	}

	public interface onItemClickCallBack {
		void onItemClick(SessionObject selectedSession);
	}
}
