/*
 * Fills a card with one kind of session content at a time: schedule or sponsor lines, document
 * links, speaker or session lists, or a poll with answer buttons. Each load method goes through
 * start, which hides the card for an empty list and otherwise clears it and sets the title. As a
 * result the card shows only the latest load. List content goes into a RecyclerView whose adapter
 * reloadBookmarks can refresh later.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.DocumentDownload;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.ui1.individual.speaker.v6SpeakerAdapter;
import com.jalralor.showcase.ui1.polling.PollingHelper;
import com.jalralor.showcase.ui1.polling.PollingInfo;
import com.jalralor.showcase.ui1.polling.PollingQuestion;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.webservices.type.DocumentWebservices;

import java.util.List;

/** A card of rows under a title; it stays hidden when there are no rows. */
public class CustomDetailCardRecyclerView extends CustomDetailCardSimpleText {
	/**
	 * The RecyclerView from the last list load. It stays null after text-only loads, which
	 * reloadBookmarks checks for.
	 */
	private RecyclerView recyclerView;

	public CustomDetailCardRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns false after hiding the card for an empty list, so callers add no rows. Returning
	 * true means the card is cleared, titled and visible.
	 */
	private boolean start(String title, List<?> rows) {
		if (rows.isEmpty()) {
			setVisibility(GONE);
			return false;
		}
		setTitle(title);
		return true;
	}

	private void setAdapter(RecyclerView.Adapter<?> adapter) {
		// A new RecyclerView is made on each call; setTitle has already removed the previous one
		// from the card.
		recyclerView = new RecyclerView(getContext());
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// Nested scrolling is off so the list scrolls with the enclosing page rather than on its
		// own.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setAdapter(adapter);
		addView(recyclerView);
	}

	private void loadLines(String title, List<String> lines) {
		if (start(title, lines))
			for (String line : lines)
				addText(line);
	}

	public void loadAsSchedule(String title, List<String> schedule, List<String> displayConfig) {
		loadLines(title, schedule);
	}

	public void loadAsDocs(Activity activity, String title, List<DocumentDownload> documents) {
		if (start(title, documents))
			for (DocumentDownload document : documents)
				addText(document.getDocsTitle()).setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(DocumentWebservices.getInstance(activity).getDocumentUrl(document.getDocsKey())))));
	}

	public void loadAsSpeakers(Activity activity, String title, List<Speaker> speakers, v6SpeakerAdapter.onItemClickCallBack callBack) {
		if (start(title, speakers))
			setAdapter(new v6SpeakerAdapter(speakers, callBack));
	}

	public void loadAsSessions(Activity activity, String title, List<SessionObject> sessions, SessionAdapter.onItemClickCallBack callBack) {
		if (start(title, sessions))
			setAdapter(new SessionAdapter(sessions, callBack));
	}

	public void loadAsSponsors(Activity activity, String title, List<String> groups) {
		loadLines(title, groups);
	}

	public void loadAsSessionPoll(Activity activity, PollingInfo pollingInfo, List<Speaker> speakers, boolean isReadOnly) {
		if (!start(pollingInfo.getTitle(), pollingInfo.getQuestionObjects()))
			return;
		for (PollingQuestion question : pollingInfo.getQuestionObjects()) {
			addText(question.getQuestion());
			// The answer line is kept so that a choice button can update it in place without
			// rebuilding the card.
			TextView answer = addText(answerText(question.getAnswer()));
			// In read-only mode only the question and its current answer are shown, with no choice
			// buttons.
			if (!isReadOnly)
				for (String choice : question.getChoices())
					addButton(choice, v -> {
						// saveAnswer stores the choice and sets it on the question, so the text
						// below matches what is stored.
						PollingHelper.saveAnswer(activity, question, choice);
						answer.setText(answerText(choice));
					});
		}
	}

	private static String answerText(String answer) {
		// null means no saved answer; an answer of "B" shows "Your answer: B".
		return answer == null ? "Not answered yet" : "Your answer: " + answer;
	}

	public void reloadBookmarks() {
		// Rebinding the rows reruns the adapters' getText, which looks up the bookmark state
		// again.
		if (recyclerView != null && recyclerView.getAdapter() != null)
			recyclerView.getAdapter().notifyDataSetChanged();
	}
}
