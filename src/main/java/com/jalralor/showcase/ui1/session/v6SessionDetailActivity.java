/*
 * Loads a session's data for its detail screen and exposes it to the hosted fragment through
 * getters. onCreate reads the show and user keys, then looks up the session named by the intent
 * extra along with its sub-sessions and speakers. Only after that does it add the fragment, so the
 * fragment can rely on those fields. The other getters run their SHOW_DB query on each call, and a
 * few make blocking Server requests for questions and on-demand progress.
 */
package com.jalralor.showcase.ui1.session;

import android.database.Cursor;
import android.os.Bundle;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.DocumentDownload;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.QuestionAnswers.QuestionsInfoObject;
import com.jalralor.showcase.ui1.session.detail.v6SessionDetailFragment;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.webservices.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads the session of the SESSION_KEY extra and what belongs to it from SHOW_DB; hosts v6SessionDetailFragment. */
public class v6SessionDetailActivity extends DetailActivity {
	public static final String SESSION_KEY = "SESSION_KEY";
	/**
	 * Session type codes compared with SessionObject.getSessionType; MEETING_TYPE is also the type
	 * that RatingFeature refuses to rate.
	 */
	public static final int POSTER_TYPE = 13, MEETING_TYPE = 15;

	private DatabaseHelper helper;
	private String showKey, userKey;
	private SessionObject selectedSession;
	private List<SessionObject> subSessionList;
	private List<Speaker> speakerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = DatabaseHelper.getInstance(this);
		KeyKeeper keyKeeper = KeyKeeper.getInstance(this);
		showKey = keyKeeper.getShowKey();
		userKey = keyKeeper.getUserKey();
		String sessionKey = getIntent().getStringExtra(SESSION_KEY);
		List<SessionObject> sessions = SessionObject.query(this, "key_id", sessionKey);
		if (sessions.isEmpty()) {
			// An unknown key closes the screen before any fragment is added, so selectedSession is
			// never null when the getters run.
			finish();
			return;
		}
		selectedSession = sessions.get(0);
		subSessionList = SessionObject.query(this, "parent_key", sessionKey);
		speakerList = Speaker.query(this, Speaker.OF_SESSION, sessionKey);
		// Added only on the first create; after recreation the fragment manager restores it.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new v6SessionDetailFragment()).commit();
	}

	public SessionObject getSelectedSession() {
		return selectedSession;
	}

	/** The header fields (cfg_detail type 310 titles) that the show displays: "time", "room", "share". */
	public List<String> getSessionDisplayConfig() {
		// Queried afresh on every call; an entry missing from the list switches that header line
		// off.
		return helper.queryStrings("select title from SHOW_DB.cfg_detail where show_id = ? and type = 310 and active = 1", showKey);
	}

	public List<String> getScheduleList() {
		String time = Formatter.getSessionTime(selectedSession.getSessionStartTime(), selectedSession.getSessionEndTime());
		// A time string T and room "Hall B" give one entry: T, a newline, then "Hall B". With no
		// room the entry is just T.
		return List.of(selectedSession.getSessionRoomName() == null ? time : time + "\n" + selectedSession.getSessionRoomName());
	}

	public List<String> getSurveyList() {
		// Survey titles are pol_mast rows of type 1 linked to this session.
		return ofSession("select title from SHOW_DB.pol_mast where show_id = ? and link_key = ? and type = 1 and active = 1");
	}

	public List<DocumentDownload> getDocList() {
		List<DocumentDownload> documents = new ArrayList<>();
		try (Cursor cursor = helper.db.rawQuery("select key_id, title, custom_text3, updated from SHOW_DB.sup_mast " +
				"where show_id = ? and parent_key = ? and type = 990 and active = 1 order by display_order", new String[]{showKey, selectedSession.getSessionKeyId()})) {
			while (cursor.moveToNext()) {
				DocumentDownload document = new DocumentDownload();
				document.setDocsKey(cursor.getString(0));
				document.setDocsTitle(cursor.getString(1));
				document.setDocsFileInfo(cursor.getString(2));
				document.setDocsDate(cursor.getString(3));
				documents.add(document);
			}
		}
		return documents;
	}

	public List<Speaker> getSpeakerList() {
		return speakerList;
	}

	public SessionLabelDisplaySetup getSessionLabelDisplaySetup() {
		List<String> labels = helper.queryStrings("select title from SHOW_DB.cfg_detail where show_id = ? and type = 311 and active = 1", showKey);
		// The first configured label wins, and "Sub Sessions" is the fallback when none is set.
		return new SessionLabelDisplaySetup(labels.isEmpty() ? "Sub Sessions" : labels.get(0));
	}

	public List<SessionObject> getSubSessionList() {
		return subSessionList;
	}

	/** The session's sponsors (sup_mast type 995), a line per level: "Gold: Acme Foods, ...". */
	public List<String> getSponsorGroups() {
		// The inner query orders rows by display_order before group_concat, and each custom_text3
		// value becomes one line.
		return ofSession("select custom_text3 || ': ' || group_concat(title, ', ') from (select custom_text3, title from SHOW_DB.sup_mast " +
				"where show_id = ? and parent_key = ? and type = 995 and active = 1 order by display_order) group by custom_text3");
	}

	public QuestionsInfoObject getQuestionsInfo() throws IOException, JSONException {
		// A blocking network call through Server.run; a bad reply surfaces as a JSONException from
		// either the JSONObject or the QuestionsInfoObject parse.
		return new QuestionsInfoObject(selectedSession.getSessionKeyId(),
				new JSONObject(new Server().run(Server.url("questions", "show_key", showKey, "session_key", selectedSession.getSessionKeyId()))));
	}

	public boolean isMeetingSession() {
		return selectedSession.getSessionType() == MEETING_TYPE;
	}

	public boolean isPosterSession() {
		return selectedSession.getSessionType() == POSTER_TYPE;
	}

	/** The link of the session's webinar or on-demand video (inv_detail 671/10), or "". */
	public String getWebinarAndOnDemandLink() {
		List<String> links = ofSession("select description from SHOW_DB.inv_detail where show_id = ? and parent_key = ? and type = 671 and sub_type = 10 and active = 1");
		// Returns the first matching description, or "" when the session has none.
		return links.isEmpty() ? "" : links.get(0);
	}

	private List<String> ofSession(String sql) {
		// Binds the show key and then the session key, so each query must have exactly those two
		// placeholders in that order.
		return helper.queryStrings(sql, showKey, selectedSession.getSessionKeyId());
	}

	public boolean hasWatchedVideo() {
		return onDemandStatus("WATCHED");
	}

	public boolean hasPassedQuiz() {
		return onDemandStatus("PASSED");
	}

	private boolean onDemandStatus(String name) {
		try {
			// Each call makes its own blocking request, and optBoolean gives false when the field
			// is absent.
			return new JSONObject(new Server().run(Server.url("on_demand", "show_key", showKey, "user_key", userKey,
					"session_key", selectedSession.getSessionKeyId()))).optBoolean(name);
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Wraps the sub-sessions heading chosen in getSessionLabelDisplaySetup.
	 */
	public static class SessionLabelDisplaySetup {
		private final String subSessionsLabel;

		SessionLabelDisplaySetup(String subSessionsLabel) {
			this.subSessionsLabel = subSessionsLabel;
		}

		public String getSubSessionsLabel() {
			return subSessionsLabel;
		}
	}
}
