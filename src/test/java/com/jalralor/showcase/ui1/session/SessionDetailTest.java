/*
 * Robolectric tests of the session detail screen as reached through the launcher. They run against
 * the server process and data folder that AppTest starts. open starts the app for a user and
 * session, lets the screen load, and returns the texts shown. Tests then tap texts and answer
 * dialogs. They check the screen, USER_DB rows, what kept() reads back from the data folder, and
 * the intents that leave the app. A blank user key gives the logged-out screen.
 */
package com.jalralor.showcase.ui1.session;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.AppTest;
import com.jalralor.showcase.dbdownload.Sync.PollingSync;
import com.jalralor.showcase.ui1.individual.speaker.detail.SpeakerDetailActivity;
import com.jalralor.showcase.ui1.session.detail.v6SessionDetailFragment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The session detail screen as the launcher opens it: its cards, taps and buttons. */
@RunWith(RobolectricTestRunner.class)
public class SessionDetailTest extends AppTest {
	/**
	 * After start returns, the loopers run 1.5 s more so that cards filled later are shown too.
	 */
	private List<String> open(String userKey, String sessionKey) throws Exception {
		start("MARX-2021", userKey, sessionKey);
		runFor(1500);
		return texts();
	}

	/**
	 * Fills the latest dialog's first EditText and presses its positive button. It then runs 500
	 * ms so the result reaches the screen and the database.
	 */
	private void answerDialog(String text) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runFor(500);
	}

	@Test
	public void screenShowsTheSessionAndOpensWhatIsTapped() throws Exception {
		List<String> texts = open("USER-1", "SES-100");
		// Each entry must equal one whole shown text. A speaker card's name and company form a
		// single text split by a line break.
		for (String text : new String[]{"Opening Keynote", "Mon, Mar 1, 2021 9:00 AM - 10:00 AM", "Hall A", "About",
				"The state of restaurant marketing in 2021.", "Survey: Keynote Survey", "Tags: onDemand, Keynote", "Keynote Slides",
				"Ada Lovelace\nAnalytical Kitchens", "Breakout Sessions", "Gold: Acme Foods", "Hall A Map", "Join Webinar",
				"Results: Passed", "Offered: 1.5 credits", "Will you change your menu this year?", "Message"})
			assertTrue(text, texts.contains(text));
		// the passed quiz collected the offered credits, shown as earned from then on
		assertEquals(List.of("1.5"), query("select CE_credits from USER_DB.net_itinerary where isConDetailCECredit = 'true'"));
		assertNotNull(v6SessionDetailFragment.getOpenedSession("q-1"));
		assertNull(v6SessionDetailFragment.getOpenedSession("Q-2"));

		// A document tap leaves the app: its intent lands in outside, and its URL carries
		// doc_key=DOC-1 as DocumentWebservices builds it.
		tap("Keynote Slides");
		assertTrue(outside.get(0).getData().toString().contains("doc_key=DOC-1"));
		// launch replaces front when a new activity starts, so the session screen is kept here to
		// tap it again.
		Activity session = front;
		tap("Ada Lovelace");
		assertTrue(front instanceof SpeakerDetailActivity);
		assertTrue(texts().contains("Analytical Kitchens\n\nAda writes about menus and numbers."));
		// Putting the session screen back in front lets the next tap reach it without any back
		// navigation.
		front = session;
		tap("Keynote Panel");
		// A related session opens with its title as the first text.
		assertEquals("Keynote Panel", texts().get(0));
		open("USER-1", "SES-100");
		assertTrue(texts().contains("Earned: 1.5 credits"));
	}

	@Test
	public void cardsFollowTheSessionAndTheUser() throws Exception {
		new File(data, "shows/MARX-2021/files/docs/map.png").delete();
		// Logged out, the screen keeps Questions & Answers but loses the cards listed below.
		List<String> loggedOut = open("", "SES-100");
		assertTrue(loggedOut.contains("Questions & Answers"));
		// nor a map that the server lacks
		for (String hidden : new String[]{"Hall A Map", "Message", "Keynote Poll", "Join Webinar", "Quiz", "CE Credits"})
			assertFalse(hidden, loggedOut.contains(hidden));
		// Rate depends on the session, not the user: SES-200 shows it and SES-300 does not, both
		// logged out.
		List<String> poster = open("", "SES-200");
		assertTrue(poster.contains("Rate") && poster.contains("Share"));
		assertFalse(poster.contains("Hall B Map") || poster.contains("Sponsors"));
		assertFalse(open("", "SES-300").contains("Rate"));
	}

	@Test
	public void questionAndPollAnswerReachTheServer() throws Exception {
		open("USER-1", "SES-100");
		// The question goes to the server at once: kept() finds it without any sync being run.
		tap("Ask a Question");
		answerDialog("Which menus sell best?");
		assertTrue(kept().contains("Which menus sell best?"));
		// The screen's local question list gains it too, prefixed with the speaker's name.
		assertTrue(((v6SessionDetailActivity) front).getQuestionsInfo().getQuestions().contains("Q to Ada Lovelace: Which menus sell best?"));

		// A poll choice shows the answer on screen at once, but kept() only gets it once
		// PollingSync commits.
		tap("Not sure");
		assertTrue(texts().contains("Your answer: Not sure"));
		new PollingSync(app).commit();
		assertTrue(kept().contains("\"Not sure\""));
	}

	@Test
	public void buttonsKeepTheirEffects() throws Exception {
		open("USER-1", "SES-100");
		// Bookmark toggles one USER_DB row under key BM-SES-100: active becomes 1, then 0 on the
		// second tap.
		tap("Bookmark");
		assertTrue(texts().contains("Bookmarked"));
		assertEquals(List.of("1"), query("select active from USER_DB.net_itinerary where key_id = 'BM-SES-100'"));
		tap("Bookmarked");
		assertEquals(List.of("0"), query("select active from USER_DB.net_itinerary where key_id = 'BM-SES-100'"));

		tap("Note");
		answerDialog("Great start");
		// Reopening the note dialog must show the saved text.
		tap("Note");
		assertEquals("Great start", ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).getText().toString());
		assertEquals(List.of("Great start"), query("select note from USER_DB.net_notes where key_id = 'NOTE-SES-100'"));

		tap("Rate");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
		assertEquals(List.of("4"), query("select rating from USER_DB.net_rating where link_key = 'SES-100'"));

		tap("Share");
		// The shared intent is read from EXTRA_INTENT of the intent that left the app. Its text is
		// the title plus the session time.
		Intent share = outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Opening Keynote\nMon, Mar 1, 2021 9:00 AM - 10:00 AM", share.getStringExtra(Intent.EXTRA_TEXT));
		tap("Message");
		// Message is the second intent to leave the app, with the session title as its subject.
		assertEquals("Opening Keynote", outside.get(1).getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
