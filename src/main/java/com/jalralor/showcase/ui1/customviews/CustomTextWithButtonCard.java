/*
 * A card for a session's questions and CE credits. setQandA lists the loaded questions and, when
 * there are speakers to address, adds a button that opens a dialog. The dialog's Send posts the
 * question on a background thread and appends it to the card on success. The CE part shows earned
 * or offered credits and stores a credit row for the session in the user database.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.QuestionAnswers.QuestionsInfoObject;
import com.jalralor.showcase.webservices.Server;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomTextWithButtonCard extends CustomDetailCardSimpleText {
	public CustomTextWithButtonCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * names fills the recipient spinner; with no names, the questions are shown read-only with no
	 * ask button.
	 */
	public void setQandA(Activity activity, QuestionsInfoObject questionsInfo, ArrayList<String> names, String sessionName) {
		setTitle("Questions & Answers");
		addText("Ask the speakers of " + sessionName);
		for (String question : questionsInfo.getQuestions())
			addText(question);
		if (names.isEmpty())
			return;
		addButton("Ask a Question", v -> {
			LinearLayout form = new LinearLayout(activity);
			form.setOrientation(VERTICAL);
			Spinner to = new Spinner(activity);
			to.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, names));
			EditText question = new EditText(activity);
			question.setHint("Your question");
			form.addView(to);
			form.addView(question);
			// The dialog views are built fresh on each click, so nothing typed carries over
			// between questions.
			new AlertDialog.Builder(activity).setTitle("Ask a Question").setView(form)
					.setPositiveButton("Send", (dialog, which) -> sendQuestion(activity, questionsInfo.getSessionKey(),
							question.getText().toString(), to.getSelectedItem().toString()))
					.setNegativeButton(android.R.string.cancel, null).show();
		});
	}

	private void sendQuestion(Activity activity, String sessionKey, String question, String to) {
		KeyKeeper keyKeeper = KeyKeeper.getInstance(activity);
		// The post runs off the UI thread; only the line appended afterwards goes back to it
		// through runOnUiThread.
		new Thread(() -> {
			try {
				JSONObject body = new JSONObject().put("QUESTION", question).put("TO", to).put("USER_KEY", keyKeeper.getUserKey());
				new Server().post(Server.url("question", "show_key", keyKeeper.getShowKey(), "session_key", sessionKey), body.toString());
				// Reached only when post returns without throwing, so a failed send adds nothing
				// to the card.
				activity.runOnUiThread(() -> addText(QuestionsInfoObject.format(question, to)));
			} catch (IOException | JSONException e) {
				// Failures are printed and otherwise dropped; the user sees no error.
				e.printStackTrace();
			}
		}).start();
	}

	/** Shows the credits as earned or as offered; callable from any thread. */
	public void setCeCreditContent(Activity activity, String sessionKey, float credits, boolean earned, String sessionEndTime) {
		// With credits 1.5 and earned true, the text is "Earned: 1.5 credits".
		activity.runOnUiThread(() -> setContent("CE Credits", (earned ? "Earned: " : "Offered: ") + credits + " credits", false));
	}

	public void collectRemoveCeCredit(Activity activity, String sessionKey, float credits, String sessionEndTime) {
		// The row key is "CE-" plus the session key, such as "CE-S12", and the credit count is
		// stored under CE_credits.
		DatabaseHelper.getInstance(activity).saveUserRow("net_itinerary", "CE-" + sessionKey, sessionKey, 0, "CE_credits", credits, "isConDetailCECredit", "true");
	}
}
