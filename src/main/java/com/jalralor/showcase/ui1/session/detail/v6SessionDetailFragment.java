/*
 * Shows the detail screen for one session. It reads data from the hosting v6SessionDetailActivity
 * and from local database tables, and fills a set of custom card views. onCreate captures the host
 * and its selected session, and onCreateView inflates the layout and looks up every card.
 * onViewCreated binds the cards and builds the button list; it also starts background threads for
 * Q&A, polls and the webinar link, and resolves a room map that is downloaded into the cache
 * directory. onResume shows the buttons and records this instance in static fields, and
 * onDestroyView clears those fields and deletes the cached map file.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MessageButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NoteButton;
import com.jalralor.showcase.detailbuttongroup.buttons.RateButton;
import com.jalralor.showcase.detailbuttongroup.buttons.ShareButton;
import com.jalralor.showcase.obj.DocumentDownload;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.QuestionAnswers.QuestionsInfoObject;
import com.jalralor.showcase.ui1.customviews.CustomDetailButtonView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardOther;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardRecyclerView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardSimpleText;
import com.jalralor.showcase.ui1.customviews.CustomPinDropView;
import com.jalralor.showcase.ui1.customviews.CustomTextWithButtonCard;
import com.jalralor.showcase.ui1.individual.speaker.v6SpeakerAdapter;
import com.jalralor.showcase.ui1.polling.PollingHelper;
import com.jalralor.showcase.ui1.polling.PollingInfo;
import com.jalralor.showcase.ui1.polling.PollingQuestion;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.ui1.session.SessionPillFeature;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.utils.Domain;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.StringHelper;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.jalralor.showcase.webservices.type.DocumentWebservices;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;

/**
 * Serves as the click callback for both the speaker list and the sub-session list, and each click
 * opens the tapped item's own detail activity.
 */
public class v6SessionDetailFragment extends Fragment implements SessionAdapter.onItemClickCallBack, v6SpeakerAdapter.onItemClickCallBack
{
	public static final String ARG_IS_TABLET = "ARG_IS_TABLET";

	/**
	 * Set in onAttach when the context is an Activity, and filled from getActivity in onCreate if
	 * it is still null; every later step uses it as the host and UI-thread handle.
	 */
	private Activity activity;
	private boolean isTablet = false;

	/**
	 * The same host cast to v6SessionDetailActivity, which supplies the session, lists, display
	 * config and remote lookups used throughout.
	 */
	private v6SessionDetailActivity sessionDetailActivity;

	// All the main content objects
	private CustomViewSessionDetail sessionDetail;
	private CustomDetailCardRecyclerView sessionSpeakerCustomView, sessionScheduleCustomView, sessionSubSessionCustomView;
	private CustomDetailCardSimpleText customDetailCardSimpleText, onDemandQuizView, webinarView;
	private CustomDetailCardRecyclerView detailDocCustomView;
	private CustomDetailCardOther pillsCustomView;
	private CustomTextWithButtonCard qAndAView, ceCreditCustomView;
	private CustomDetailCardRecyclerView surveyCustomView, sponsorGroupRV;
	private CustomPinDropView customPinDropView;
	private CustomDetailButtonView customDetailButtonView;

	//Add button
	private final List<CustomButton> buttonList = new ArrayList<>();

	/**
	 * Copied from the host in onCreate; several helpers refill it from the host if they find it
	 * null.
	 */
	private SessionObject selectedSession;

	// Polling questions of the currently opened session
	private static List<PollingQuestion> pollingQuestions;
	/**
	 * Weak so the static field does not keep a destroyed fragment alive; set on every onResume and
	 * nulled in onDestroyView.
	 */
	private static WeakReference<v6SessionDetailFragment> openedSession;
	/**
	 * Assigned as a side effect of getDocsFilePath so that onDestroyView can delete the downloaded
	 * map from the cache.
	 */
	private File pinViewFile;

	/**
	 * Filled in onViewCreated and read later by the onResume background thread to find the
	 * onDemand pill.
	 */
	private List<SessionPillFeature.Pill> pillList = new ArrayList<>();

	public static String getTAG() {
        return v6SessionDetailFragment.class.getSimpleName();
    }

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Only an Activity context is kept; other contexts leave the field null until onCreate
		// falls back to getActivity.
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (activity == null) {
			activity = getActivity();
		}

		// Throws ClassCastException if the fragment is hosted by any other activity type, so this
		// fragment only works under v6SessionDetailActivity.
		sessionDetailActivity = (v6SessionDetailActivity) activity;
		selectedSession = sessionDetailActivity.getSelectedSession();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_v6_session_detail, container, false);
		Toolbar myToolbar = rootView.findViewById(R.id.toolbar);
		((DetailActivity) activity).setSupportActionBar(myToolbar);
		// requireNonNull fails fast if setting the toolbar did not yield an action bar, before the
		// title is cleared.
		Objects.requireNonNull(((DetailActivity) activity).getSupportActionBar()).setTitle("");
		ToolBarUtilsKt.setToolBarForDetail(((DetailActivity) activity).getSupportActionBar(), activity, -1);

		//Content
		sessionDetail = rootView.findViewById(R.id.cv_session_detail);
		sessionScheduleCustomView = rootView.findViewById(R.id.cv_sessions_schedule);

		customDetailCardSimpleText = rootView.findViewById(R.id.cv_basic);

		pillsCustomView = rootView.findViewById(R.id.cv_survey_w_pill);

		detailDocCustomView = rootView.findViewById(R.id.cv_docs);

		sessionSpeakerCustomView = rootView.findViewById(R.id.cv_sessions_speaker);

		sessionSubSessionCustomView = rootView.findViewById(R.id.cv_sessions_sub_sessions);

		customDetailButtonView = rootView.findViewById(R.id.cv_buttons);

		customPinDropView = rootView.findViewById(R.id.cv_location_finder);

		webinarView = rootView.findViewById(R.id.cv_webinar);

		ceCreditCustomView = rootView.findViewById(R.id.cv_ce_credit);

		qAndAView = rootView.findViewById(R.id.cv_speaker_questions);

		surveyCustomView = rootView.findViewById(R.id.cv_session_surveys);

		sponsorGroupRV = rootView.findViewById(R.id.session_detail_sponsors_rv);

		onDemandQuizView = rootView.findViewById(R.id.cv_on_demand_quiz);

		// Raises the app bar above the content cards in drawing order, so scrolled content does
		// not cover it.
		rootView.findViewById(R.id.session_detail_app_bar).bringToFront();

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		//session pills
		SessionPillFeature sessionPillFeature = new SessionPillFeature(activity.getApplicationContext());
		// buildMap must run for this session key before getSessionPills returns its pills.
		sessionPillFeature.buildMap(sessionDetailActivity.getSelectedSession().getSessionKeyId());
		pillList = sessionPillFeature.getSessionPills();

		// Inflate content data
		sessionDetail.bind(activity.getApplicationContext(), sessionDetailActivity.getSelectedSession(), sessionDetailActivity.getSessionDisplayConfig());
		sessionScheduleCustomView.loadAsSchedule("Schedule", sessionDetailActivity.getScheduleList(), sessionDetailActivity.getSessionDisplayConfig());
		customDetailCardSimpleText.setContent("About", sessionDetailActivity.getSelectedSession().getSessionDescription(), true);
		pillsCustomView.loadSurveyAndPills(activity, "Details", sessionDetailActivity.getSurveyList(), pillList);

		detailDocCustomView.loadAsDocs(activity, "Document", sessionDetailActivity.getDocList());
		sessionSpeakerCustomView.loadAsSpeakers(activity, "Speaker", sessionDetailActivity.getSpeakerList(), this);
		sessionSubSessionCustomView.loadAsSessions(activity,
				                                   sessionDetailActivity.getSessionLabelDisplaySetup().getSubSessionsLabel(),
				                                   sessionDetailActivity.getSubSessionList(), this);

		// Questions and Answers
		KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
		boolean isUserLoggedIn = keyKeeper.isUserLoggedIn();
		// Q&A data is fetched off the main thread because getQuestionsInfo can throw IOException
		// or JSONException; on failure the stack trace is printed and the Q&A card is never
		// filled.
		new Thread(() -> {
			try {
				QuestionsInfoObject questionsObject = sessionDetailActivity.getQuestionsInfo();
				ArrayList<String> attendeeNames = new ArrayList<>();

				for (Speaker speaker : sessionDetailActivity.getSpeakerList())
				{
					// Speakers missing either a first or a last name are left out, so a speaker
					// with only "Ana" as first name adds no entry.
					if (!TextUtils.isEmpty(speaker.getFirstName()) && !TextUtils.isEmpty(speaker.getLastName()))
					{
						attendeeNames.add(speaker.getFirstName() + " " + speaker.getLastName());
					}
				}

				String sessionName = selectedSession.getSessionTitle();
				// Card updates go back to the UI thread because views may only be touched there.
				activity.runOnUiThread(() -> qAndAView.setQandA(activity, questionsObject, attendeeNames, sessionName));

			}
			catch (IOException | JSONException e)
			{
				e.printStackTrace();
			}
		}).start();

		//poll
		loadSessionPoll(false);

		//pin
		String roomKey = selectedSession != null? selectedSession.getSessionRoomKey() : "";
		String linkKey = "";
		String coord = "";
		// The first row by display_order of type 681 for this room gives link_key, which is the
		// map document's key, and attendee_type, which holds the pin coordinates as "x,y".
		String sql = "SELECT * FROM SHOW_DB.inv_detail WHERE client_id = ? AND show_id = ? AND key_id = ? AND type = 681 AND attendee_type is not null ORDER BY display_order";
		Cursor cursor = null;
		try
		{
			cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(sql, new String[]{keyKeeper.getClientKey(), keyKeeper.getShowKey(), roomKey});
			// Only the first row is read; with no rows linkKey stays empty and the pin view is
			// hidden below.
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				linkKey = cursor.getString(cursor.getColumnIndex("link_key"));
				coord = cursor.getString(cursor.getColumnIndex("attendee_type"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		// Looks up the document record that linkKey points to, limited to active rows with the
		// given type and status.
		sql = "SELECT sup_mast.key_id, sup_mast.title, sup_mast.custom_text3, sup_mast.updated " +
				"FROM SHOW_DB.sup_mast " +
				"WHERE sup_mast.show_id = ? " +
				"AND sup_mast.active = 1 " +
				"AND sup_mast.type = 991 " +
				"AND sup_mast.status = 3 " +
				"AND sup_mast.key_id = ? " +
				"ORDER BY sup_mast.display_order";

		// With no linked map the location card is hidden; otherwise it stays in its layout state
		// until a download completes.
		if (!TextUtils.isEmpty(linkKey))
		{
			try
			{
				cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(sql, new String[]{keyKeeper.getShowKey(), linkKey});
				if (cursor.getCount() > 0 && cursor.moveToFirst())
				{
					@SuppressLint("Range") String sup_key_id = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
					@SuppressLint("Range") String docsTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					@SuppressLint("Range") String docsFileInfo = cursor.getString(cursor.getColumnIndexOrThrow("custom_text3"));
					@SuppressLint("Range") String last_modified = cursor.getString(cursor.getColumnIndexOrThrow("updated"));

					DocumentDownload documentDownload = new DocumentDownload();
					documentDownload.setDocsKey(sup_key_id);
					documentDownload.setDocsTitle(docsTitle);
					documentDownload.setDocsFileInfo(docsFileInfo);
					documentDownload.setDocsDate(last_modified);
					// For example coord "120.5,80" gives PointF(120.5, 80). A value without a
					// comma or with a non-numeric part throws here, the catch below prints it, and
					// no map is shown.
					String[] map_coords = coord.split(",");
					PointF pinLocation = new PointF(Float.parseFloat(map_coords[0]), Float.parseFloat(map_coords[1]));
					// The result is null only when the record has an empty key; in that case
					// neither the dialog nor the download happens.
					DocumentDownload object = preProcessDocObject(documentDownload);

					if (object != null) {
						// Without connectivity the user gets an error dialog and the map is not
						// downloaded.
						if (!InternetHelper.isInternetAccessible(activity)) {
							new AlertDialog.Builder(activity)
									.setTitle("Error")
									.setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
									.setPositiveButton(android.R.string.ok, null)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.show();
						} else
							downloadAndDisplayMap(object, pinLocation, docsTitle);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		else
			//hide view if empty
			customPinDropView.setVisibility(View.GONE);

		// Detail buttons: bookmark, note, rate, share, message
		int type = 1;
		if(sessionDetailActivity.isMeetingSession())
			type = v6SessionDetailActivity.MEETING_TYPE;
		if(sessionDetailActivity.isPosterSession())
			type = v6SessionDetailActivity.POSTER_TYPE;
		RatingFeature ratingFeature = new RatingFeature(activity, sessionDetailActivity.getSelectedSession(), type);
		BookmarkButton bookmarkButton = new BookmarkButton(activity, type, sessionDetailActivity.getSelectedSession().getSessionKeyId());
		NoteButton noteButton = new NoteButton(activity, type, sessionDetailActivity.getSelectedSession().getSessionKeyId());
		RateButton rateButton = new RateButton(activity, ratingFeature);
		ShareButton shareButton = new ShareButton(activity, this.selectedSession, sessionDetailActivity.getSessionDisplayConfig());
		MessageButton messageButton = new MessageButton(activity, this.selectedSession);

		// buttonList is a final field that outlives the view, so it is cleared first to avoid
		// duplicate buttons when the view is created again.
		buttonList.clear();
		buttonList.add(bookmarkButton);
		buttonList.add(noteButton);
		// Bookmark and note are always added, while rate, share and message depend on feature
		// checks and login, in that order.
		if(rateButton.isEnable())
			buttonList.add(rateButton);
		if(shareButton.shouldDisplayButton())
			buttonList.add(shareButton);
		if(isUserLoggedIn)
			buttonList.add(messageButton);
        
        // The webinar card appears only for a logged-in user, from the start day onward, when the
        // session has a linked webinar row. The link itself is fetched on a background thread and
        // skipped if empty.
        if (hasWebinarSession() && isUserLoggedIn && afterSessionStartTime()) {
            new Thread(() ->{
                String webinarURL = sessionDetailActivity.getWebinarAndOnDemandLink();//webinar link
                if (!TextUtils.isEmpty(webinarURL))
                    activity.runOnUiThread(() -> webinarView.setContentWithLink(activity, "Webinar Session", "Join Webinar", webinarURL));
            }).start();
        }
		// The sponsor list is made visible only when the session reports sponsors.
		if (this.selectedSession.hasSponsors()){
			sponsorGroupRV.setVisibility(View.VISIBLE);
			sponsorGroupRV.loadAsSponsors(activity, "Sponsors", sessionDetailActivity.getSponsorGroups());
		}
	}

	@Override
	public void onItemClick(SessionObject selectedSession) {
		selectedSession.openDetailActivity(activity);
	}

	@Override
	public void onItemClick(Speaker selectedSpeaker) {
		selectedSpeaker.openDetailActivity(activity);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The list built in onViewCreated is handed to the button view here, so it is applied
		// again on every resume.
		customDetailButtonView.setButtons(buttonList);

		// Reloaded on each resume so bookmark changes made in other screens show up in the speaker
		// and sub-session lists.
		sessionSpeakerCustomView.reloadBookmarks();
		sessionSubSessionCustomView.reloadBookmarks();

		// Registers this instance as the open session each time it returns to the foreground.
		openedSession = new WeakReference<>(this);

		KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
		boolean isUserLoggedIn = keyKeeper.isUserLoggedIn();

		if (isUserLoggedIn) {
			new Thread(() -> {
				// Only the first pill named onDemand (case-insensitive) is handled, because of the
				// break below; without such a pill nothing is shown.
				for (SessionPillFeature.Pill pill : pillList) {
					if (pill.getPill().equalsIgnoreCase("onDemand")) {
						boolean passedQuiz = false;
						// If the video has not been watched, passedQuiz stays false and no quiz
						// card is set, but credits are still checked.
						if (sessionDetailActivity.hasWatchedVideo()){
							passedQuiz = sessionDetailActivity.hasPassedQuiz();
							if (passedQuiz)
								activity.runOnUiThread(() -> onDemandQuizView.setContent("Quiz", "Results: Passed", Color.GREEN));
							else {
								String quizLink = sessionDetailActivity.getWebinarAndOnDemandLink();//quiz link
								if (!TextUtils.isEmpty(quizLink))
									activity.runOnUiThread(() -> onDemandQuizView.setContentWithLink(activity, "Quiz", "Take Quiz", quizLink));
							}
						}

						// Credits are only shown when the session offers more than zero after the
						// quiz and flag rules in getCeCredits.
						float creditsEarned = getCeCredits(passedQuiz);
						if (creditsEarned > 0) {
							activity.runOnUiThread(() -> ceCreditCustomView.setVisibility(View.VISIBLE));
							// Three branches follow. Credits already recorded in the itinerary are
							// shown as earned. A passed quiz shows the offered amount and also
							// calls collectRemoveCeCredit. Otherwise the offered amount is shown
							// as not yet earned.
							float earnedCredits = getEarnedCeCredits();
							if (earnedCredits > 0)
								ceCreditCustomView.setCeCreditContent(activity, selectedSession.getSessionKeyId(), earnedCredits, true, selectedSession.getSessionEndTime());
							else if (passedQuiz) {
								ceCreditCustomView.setCeCreditContent(activity, selectedSession.getSessionKeyId(), creditsEarned, false, selectedSession.getSessionEndTime());
								ceCreditCustomView.collectRemoveCeCredit(activity, selectedSession.getSessionKeyId(), creditsEarned, selectedSession.getSessionEndTime());
							} else
								ceCreditCustomView.setCeCreditContent(activity, selectedSession.getSessionKeyId(), creditsEarned, false, selectedSession.getSessionEndTime());
						}
						break;//only need to check this once
					}
				}
			}).start();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removes the map file downloaded into the cache for this view.
		if(pinViewFile != null && pinViewFile.exists())
			pinViewFile.delete();

		// Clears the shared state so getOpenedSession returns null once the view is gone.
		openedSession = null;
		pollingQuestions = null;
	}

	/**
	 * The lock covers only starting the thread, not the thread's work. The thread returns without
	 * changes when the user is logged out or no session is selected.
	 */
	public synchronized void loadSessionPoll(boolean isReadOnly) {
		new Thread(() ->{
			KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
			if (!keyKeeper.isUserLoggedIn() || selectedSession == null)
				return;

			PollingInfo pollingInfo = PollingHelper.getPollWithUserAnswers(activity, selectedSession.getSessionKeyId(), 2);

			if (pollingInfo != null) {
				// The static question list is replaced before the card update, so getOpenedSession
				// matches against the latest poll.
				pollingQuestions = pollingInfo.getQuestionObjects();
				activity.runOnUiThread(() -> surveyCustomView.loadAsSessionPoll(activity, pollingInfo, sessionDetailActivity.getSpeakerList(), isReadOnly));
			}
		}).start();
	}

	/**
	 * Returns the registered fragment only if the key matches one of the current poll questions,
	 * ignoring case. It returns null when nothing is registered, no poll is loaded, no key
	 * matches, or the weak reference has been cleared.
	 */
	public static v6SessionDetailFragment getOpenedSession(String questionKey) {
		if (openedSession == null || pollingQuestions == null)
			return null;

		boolean found = false;
		for (PollingQuestion question : pollingQuestions)
			if (question.getQuestionKey().equalsIgnoreCase(questionKey)) {
				found = true;
				break;
			}

		if (!found)
			return null;

		return openedSession.get();
	}

	/**
	 * True on the calendar day of the start time or at any later moment. For example, with a start
	 * at 15:00 today and a check at 09:00 the result is true, while a start tomorrow gives false.
	 */
	private boolean afterSessionStartTime() {
		if (selectedSession == null)
			selectedSession = sessionDetailActivity.getSelectedSession();

        long aLong = Formatter.convertStringToDate(selectedSession.getSessionStartTime()).getTime();
        Date date = new Date(aLong);
        Date todayDate = Calendar.getInstance().getTime();
        return DateUtils.isSameDay(date, todayDate) || todayDate.after(date);
    }

    /**
     * True when the session has at least one active inv_detail row of type 671 and sub_type 10;
     * any query error returns false.
     */
    private boolean hasWebinarSession() {
		if (selectedSession == null)
			selectedSession = sessionDetailActivity.getSelectedSession();

        String sql = "select key_id, title as conferenceID, description as conference_url from SHOW_DB.inv_detail where active = 1 and type = 671 and sub_type = 10 and show_id = ? and parent_key= ? ";
        Cursor cursor = null;
        try{
            cursor = DatabaseHelper.getInstance(getActivity().getApplicationContext()).db.rawQuery(sql, new String[]{KeyKeeper.getInstance(getActivity()).getShowKey(), selectedSession.getSessionKeyId()});
            return cursor.getCount() != 0;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

	/**
	 * Returns ce_credits only when the quiz was passed, custom_text4 is null, or custom_text4 is
	 * neither "ticket_event" nor "session_eval_req", and only when neither registration nor
	 * flag_cancelled equals 1. For example, "session_eval_req" with no passed quiz gives 0, and
	 * after passing it gives ce_credits. No row or an error also gives 0.
	 */
	private float getCeCredits(boolean passedQuiz) {
		if (selectedSession == null)
			selectedSession = sessionDetailActivity.getSelectedSession();

		String sql = "select inv_mast.ce_credits, inv_mast.custom_text4, inv_mast.registration, inv_mast.flag_cancelled " +
				"from SHOW_DB.inv_mast " +
				"where inv_mast.key_id = ? " +
				"and inv_mast.show_id = ? ";

        Cursor cursor = null;
        float credits = 0;
        try{
            cursor = DatabaseHelper.getInstance(getActivity().getApplicationContext()).db.rawQuery(sql, new String[]{selectedSession.getSessionKeyId(), KeyKeeper.getInstance(getActivity()).getShowKey()});
			if (cursor.getCount() > 0 && cursor.moveToFirst()){
				@SuppressLint("Range") float ceCredits = cursor.getFloat(cursor.getColumnIndex("ce_credits"));
				@SuppressLint("Range") String custom_text4 = cursor.getString(cursor.getColumnIndex("custom_text4"));
				@SuppressLint("Range") int venueTbaFlag = cursor.getInt(cursor.getColumnIndex("registration"));
				@SuppressLint("Range") int eventCancelledFlag = cursor.getInt(cursor.getColumnIndex("flag_cancelled"));
				if (passedQuiz || custom_text4 == null || (!custom_text4.equals("ticket_event") && !custom_text4.equals("session_eval_req"))){
					if (venueTbaFlag != 1 && eventCancelledFlag != 1)
						credits = ceCredits;
				}
			}
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return credits;
    }

	@SuppressLint("Range")
	private float getEarnedCeCredits() {
		if (selectedSession == null)
			selectedSession = sessionDetailActivity.getSelectedSession();

        String sql = "select net_itinerary.CE_credits from USER_DB.net_itinerary " +
                "where net_itinerary.link_key = ? and net_itinerary.show_id = ? " +
                "and net_itinerary.isConDetailCECredit = 'true' " +
                "and net_itinerary.active = 1";

        Cursor cursor = null;
        float credits = 0;
        try{
            cursor = DatabaseHelper.getInstance(getActivity().getApplicationContext()).db.rawQuery(sql, new String[]{selectedSession.getSessionKeyId(), KeyKeeper.getInstance(getActivity()).getShowKey()});
            if (cursor.getCount() > 0 && cursor.moveToFirst()){
                credits = cursor.getFloat(cursor.getColumnIndex("CE_credits"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return credits;
    }

	@SuppressWarnings("unused")
	private boolean isRegisteredAttendee() {
        String keyValue = selectedSession.getSessionKeyId();
        String sql = "select key_id from SHOW_DB.con_detail where show_id= ? and type in (407,671) and active = 1 and parent_key = ? and inv_dtl_key = ? ";
        Cursor cursor = null;
        try{
            cursor = DatabaseHelper.getInstance(getActivity().getApplicationContext()).db.rawQuery(sql, new String[]{KeyKeeper.getInstance(getActivity()).getShowKey(), getAttendeeKey(), keyValue});
            return cursor.getCount() != 0;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

	@SuppressLint("Range")
	private String getAttendeeKey() {
        String sql = "select key_id from SHOW_DB.con_parent where parent_key= ? and active = 1 order by updated ASC LIMIT 1 ";

        Cursor cursor = null;
        String attendeeKey = "";
        try{
            cursor = DatabaseHelper.getInstance(getActivity().getApplicationContext()).db.rawQuery(sql, new String[]{KeyKeeper.getInstance(getActivity()).getUserKey()});
            if(cursor.getCount()!=0) {
                if(cursor.moveToFirst()) {
                    do {
                        attendeeKey = cursor.getString(cursor.getColumnIndex("key_id"));
                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return attendeeKey;
    }

	/**
	 * Returns null only for an empty key. Otherwise it fills in the extension, the remote URL and
	 * the cache path; an exception partway is printed and the object is returned with only the
	 * fields set before it.
	 */
	private DocumentDownload preProcessDocObject(DocumentDownload documentDownload) {
		if (TextUtils.isEmpty(documentDownload.getDocsKey()))
			return null;

        try {
            String docsFileInfo = StringHelper.getExtension(documentDownload.getDocsFileInfo());
			DocumentWebservices documentWebservices = DocumentWebservices.getInstance(activity.getApplicationContext());
            String docsUrl = documentWebservices.getDocumentUrl(documentDownload.getDocsKey());
            String docsFilePath = getDocsFilePath(documentDownload + "." + docsFileInfo);
            documentDownload.setDocsFilePath(docsFilePath);
            documentDownload.setDocsExtension(docsFileInfo);
            documentDownload.setDocsUrl(docsUrl);

            return documentDownload;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return documentDownload;
    }

	/**
	 * Besides returning the path, this records it in pinViewFile so the file is deleted in
	 * onDestroyView.
	 */
	private String getDocsFilePath(String keyUrlRedirect) {
        String path = getContext().getCacheDir() + keyUrlRedirect;
        pinViewFile = new File(path);
        return path;
    }

    /**
     * The progress bar is shown first and hidden on the UI thread whatever the outcome. An
     * existing cached file is reused without a request. Otherwise redirects are resolved, the URL
     * is forced to https, and the body is streamed into the file.
     */
    private void downloadAndDisplayMap(DocumentDownload documentDownload, PointF pinLocation, String label) {
		customPinDropView.displayProgressBar();

        new Thread(() -> {
            final String docsUrl = documentDownload.getDocsUrl();
            File docsFile = new File(documentDownload.getDocsFilePath());

            if (!docsFile.exists()) {
                ResponseBody responseBody = null;

                try {
                    OkHttpClient httpClient = new OkHttpClient();
                    String redirectedUrl = InternetHelper.getFinalURL(docsUrl, 0);
                    URL url = new URL(Domain.prefixHTTPS(redirectedUrl));

                    Request request = new Request.Builder().url(url).build();
                    Response response = httpClient.newCall(request).execute();
                    responseBody = response.body();
                    // A non-successful response writes nothing, so no file exists and the map
                    // stays hidden.
                    if (response.isSuccessful())
                        try (BufferedSink sink = Okio.buffer(Okio.sink(docsFile))) {
                            sink.writeAll(responseBody.source());
                        }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Deletes any partial file so a broken download is not reused by the exists
                    // check on a later call.
                    docsFile.delete();
                }
                finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
            activity.runOnUiThread(() -> {
                // Whether to display depends on the file existing, which covers both a fresh
                // download and a cached copy.
                if (docsFile.exists())
                    displayMap(docsFile, pinLocation, label);
                customPinDropView.hideProgressBar();
            });
        }).start();
    }

    /**
     * Makes the location card visible and hands it the label, the pin point and the local map
     * file.
     */
    private void displayMap(File docsFile, PointF pinLocation, String label){
		customPinDropView.setVisibility(View.VISIBLE);

        CustomPinDropView.SessionRoomFinderObj obj = new CustomPinDropView.SessionRoomFinderObj();
        obj.setLabel(label);
        obj.setPinLocation(pinLocation);
        obj.setMapFile(docsFile);

        customPinDropView.setContent(activity, obj);
    }
}
