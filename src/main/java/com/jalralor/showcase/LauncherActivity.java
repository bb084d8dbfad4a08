/*
 * Starts the app from an intent by storing the show and user keys from its extras and then running
 * the show database download. If this show's database file already exists and the installed
 * version differs from this build, it also starts DOSwitchService with the client and show keys.
 * When the download reports no error it runs a sync, and the sync callback opens
 * v6SessionDetailActivity with this intent's session key. An error message replaces the status
 * text and ends the chain there. A single TextView built in code shows each stage.
 */
package com.jalralor.showcase;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.dbdownload.DOSwitchService;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.dbdownload.DownloadShowDbAsyncTask;
import com.jalralor.showcase.dbdownload.MultiSync2AsyncTask;
import com.jalralor.showcase.dbdownload.ShowDbResponse;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.utils.VersionUtilsKt;

import java.io.File;

/** The start: keeps the keys of its extras (no user key: logged out), then downloads, syncs and opens the session. */
public class LauncherActivity extends AppCompatActivity {
	/**
	 * SESSION_KEY is read only when the sync callback fires, so it must still be on this
	 * activity's intent at that time.
	 */
	public static final String SHOW_KEY = "SHOW_KEY", USER_KEY = "USER_KEY", SESSION_KEY = "SESSION_KEY";
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = new TextView(this);
		setContentView(status);
		String showKey = getIntent().getStringExtra(SHOW_KEY);
		KeyKeeper keyKeeper = KeyKeeper.getInstance(this);
		keyKeeper.setKeys(showKey, getIntent().getStringExtra(USER_KEY));

		// The check runs before the download task starts, so it sees a file left by an earlier
		// run. getThisShowDbPath also creates the show folder as a side effect.
		if (new File(DbDownloadUtils.getThisShowDbPath(this, showKey)).exists()
				&& VersionUtilsKt.getInstalledVersion(this) != BuildConfig.VERSION_CODE)
			startService(new Intent(this, DOSwitchService.class).putExtra(DOSwitchService.CLIENT_KEY, keyKeeper.getClientKey())
					.putExtra(DOSwitchService.SHOW_KEY, showKey));

		new DownloadShowDbAsyncTask(this, new Event(showKey), false, () -> status.setText("Loading " + BuildConfig.TITLE),
				this::onShowDb).execute();
	}

	/**
	 * The download task calls this with its result; a null or empty error message counts as
	 * success.
	 */
	private void onShowDb(ShowDbResponse response) {
		if (!TextUtils.isEmpty(response.getErrorMessage())) {
			status.setText(response.getErrorMessage());
			return;
		}
		// syncResponse is not read here, and the session key is taken from getIntent() when the
		// callback runs.
		new MultiSync2AsyncTask(this, () -> status.setText("Syncing"), syncResponse -> startActivity(
				new Intent(this, v6SessionDetailActivity.class).putExtra(v6SessionDetailActivity.SESSION_KEY,
						getIntent().getStringExtra(SESSION_KEY)))).execute();
	}
}
