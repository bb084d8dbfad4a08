/*
 * Robolectric tests of the show database's life cycle. They run against the server process and
 * data folder that AppTest starts fresh for each test. The tests cover the first download and the
 * reuse of the database on a later start, the error shown when the server can't be reached, and
 * the replacement of the database by DOSwitchService after an update. They also cover the full
 * sync by MultiSync2AsyncTask. Tests change the server's data by editing files in the data folder
 * between steps. They read results through SQL queries, shared preferences and file inode numbers.
 */
package com.jalralor.showcase.dbdownload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.jalralor.showcase.AppTest;
import com.jalralor.showcase.BuildConfig;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.utils.VersionUtilsKt;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/** The show database's download, its switch after an update and the full sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowDbJobsTest.ProximityAlerts.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowDbJobsTest extends AppTest {
	/**
	 * The same GLOBAL preferences file that VersionUtils writes; the tests read db_sync_number and
	 * the last-synced date from it.
	 */
	private final SharedPreferences global = app.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);

	/**
	 * Shadows LocationManager so that proximity alerts are recorded instead of registered. The
	 * list is static, so the test that reads it clears it first.
	 */
	@Implements(LocationManager.class)
	public static class ProximityAlerts extends ShadowLocationManager {
		static final List<String> alerts = new ArrayList<>();

		@Implementation
		protected void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
			// Records each alert in the form the sync test compares against: latitude, longitude
			// and float radius joined by commas.
			alerts.add(latitude + "," + longitude + "," + radius);
		}
	}

	/**
	 * Rewrites a file in the data folder that AppTest hands to the server process, replacing every
	 * occurrence of from.
	 */
	private void editData(String file, String from, String to) throws Exception {
		Path path = new File(data, file).toPath();
		Files.writeString(path, Files.readString(path).replace(from, to));
	}

	/** A full sync after its screen is collected. */
	private void sync() {
		MultiSync2AsyncTask task = new MultiSync2AsyncTask(front, null, null);
		// Clearing the weak reference makes the task act as if its screen were gone.
		// doInBackground is then called directly, so the whole sync runs on the test thread.
		ReflectionHelpers.<WeakReference<?>>getField(task, "activityWeakReference").clear();
		task.doInBackground();
	}

	@Test
	public void firstStartDownloadsAndSecondReusesTheDatabase() throws Exception {
		// The first start has no show database yet and must still end on the session screen.
		start("MARX-2021", "USER-1", "SES-100");
		assertTrue(front instanceof v6SessionDetailActivity);
		assertEquals(List.of("Opening Keynote"), query("select title from SHOW_DB.inv_mast where key_id = 'SES-100'"));
		assertEquals(2, new File(DbDownloadUtils.getThisShowFolder(app, "MARX-2021")).list((dir, name) -> name.startsWith("SPLASH_")).length);
		// The sync number is read from the GLOBAL preferences and expected to be 4 after this
		// first start.
		assertEquals(4, global.getInt("db_sync_number", -1));

		// with the show gone from the server, only a reused database gets the session open
		VersionUtilsKt.setInstalledVersion(app, BuildConfig.VERSION_CODE);
		// assertTrue fails if the file is already gone, so the step can't pass without really
		// removing the show.
		assertTrue(new File(data, "shows/MARX-2021/show.sql").delete());
		start("MARX-2021", "USER-1", "SES-100");
		assertTrue(front instanceof v6SessionDetailActivity);
	}

	@Test
	public void unknownShowAndShowWithoutPublicUrlCannotReachTheServer() throws Exception {
		// An unknown show key ends on the launcher's error text alone.
		start("NO-SUCH-SHOW", "", "SES-100");
		assertEquals(List.of("Problem reaching server domain"), texts());
		// a splash image that does not decode is skipped
		Files.writeString(new File(data, "shows/MARX-2021/files/splash/SPLASH-1.png").toPath(), "not an image");
		// Blanking the show's public URL in clients.json makes a known show fail with the same
		// text.
		editData("clients.json", "https://marx2021.eventhost.example", "");
		start("MARX-2021", "", "SES-100");
		assertEquals(List.of("Problem reaching server domain"), texts());
		// Even with the error shown, the show database file was written for this show.
		assertTrue(new File(DbDownloadUtils.getThisShowDbPath(app, "MARX-2021")).exists());
	}

	@Test
	public void switchReplacesTheDatabaseAfterAnUpdate() throws Exception {
		// without a show database the download stays beside the destination
		KeyKeeper.getInstance(app).setKeys("MARX-2021", "");
		// The intent carries the build's client key and the show key, the two extras
		// DOSwitchService is given.
		Intent intent = new Intent(app, DOSwitchService.class).putExtra(DOSwitchService.CLIENT_KEY, BuildConfig.CLIENT_KEY)
				.putExtra(DOSwitchService.SHOW_KEY, "MARX-2021");
		// onHandleIntent is called directly, so the switch finishes before the next line runs.
		Robolectric.buildIntentService(DOSwitchService.class, intent).create().get().onHandleIntent(intent);
		assertTrue(new File(DbDownloadUtils.getThisShowFolder(app, "MARX-2021"), "doSwitchDb.sqlite").exists());
		assertFalse(new File(DbDownloadUtils.getThisShowDbPath(app, "MARX-2021")).exists());

		// An installed version of 0 differs from the build's, so this start is treated as coming
		// after an update.
		VersionUtilsKt.setInstalledVersion(app, 0);
		start("MARX-2021", "", "SES-100");
		Path database = new File(DbDownloadUtils.getThisShowDbPath(app, "MARX-2021")).toPath();
		// The unix:ino attribute tells files apart at the same path, so a changed value shows the
		// database file was replaced, not rewritten in place.
		Object file = Files.getAttribute(database, "unix:ino");
		// The title is changed on the server so the replaced database can be told from the old one
		// by its content too.
		editData("shows/MARX-2021/show.sql", "'Opening Keynote'", "'Opening Keynote, revised'");
		start("MARX-2021", "", "SES-100");
		// Waits until the installed version equals the build's version code, which marks the end
		// of the update work.
		runUntil(() -> VersionUtilsKt.getInstalledVersion(app) == BuildConfig.VERSION_CODE);
		assertFalse(file.equals(Files.getAttribute(database, "unix:ino")));
		assertEquals(List.of("Opening Keynote, revised"), query("select title from SHOW_DB.inv_mast where key_id = 'SES-100'"));
		assertEquals(5, global.getInt("db_sync_number", -1));
		Object switched = Files.getAttribute(database, "unix:ino");
		// A further launch with the version now current must leave the switched file in place,
		// with the same inode.
		launch(launcher("MARX-2021", "", "SES-100"));
		assertEquals(switched, Files.getAttribute(database, "unix:ino"));

		// a failed download keeps the database
		database.resolveSibling("doSwitchDb.zip/x").toFile().mkdirs();
		Robolectric.buildIntentService(DOSwitchService.class, intent).create().get().onHandleIntent(intent);
		assertTrue(database.toFile().exists());
	}

	@Test
	public void syncSendsAndFetchesTheShowsAndTheUsersDataAndStoresItsTime() throws Exception {
		// The background location permission is granted so that the sync registers proximity
		// alerts for the shadow to record.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		ProximityAlerts.alerts.clear();
		KeyKeeper.getInstance(app).setKeys("MARX-2021", "");
		DatabaseHelper helper = DatabaseHelper.getInstance(app);
		// One analytics row and one note are queued before the start, so the sync has user data to
		// send.
		helper.db.execSQL("insert into USER_DB.work_queue_analytics (key_id, show_id, action) values ('A-1', 'MARX-2021', 'view')");
		helper.saveUserRow("net_notes", "NOTE-SES-100", "SES-100", 1, "note", "Bring the slides");

		start("MARX-2021", "USER-1", "SES-100");
		assertTrue(Files.readString(new File(app.getFilesDir(), "clientShowsJSON.txt").toPath()).contains("MARX-2021"));
		// kept() reads kept.json, which AppTest deletes before the server starts. After the sync
		// it must hold both the note text and the analytics key.
		assertTrue(kept().contains("Bring the slides") && kept().contains("\"A-1\""));
		// A note for another session arrives from the server into USER_DB.
		assertEquals(List.of("Visit the poster at noon"), query("select note from USER_DB.net_notes where key_id = 'NOTE-SES-200'"));
		// The analytics queue is empty once its row was sent.
		assertEquals(List.of(), query("select key_id from USER_DB.work_queue_analytics"));
		assertTrue(new File(DbDownloadUtils.getThisShowFolder(app, "MARX-2021"), "logo.png").exists());
		assertTrue(new File(app.getFilesDir(), "users/USER-1/avatar.png").exists());
		// Exactly one alert is expected, with its radius of 300 printed as a float.
		assertEquals(List.of("41.4993,-81.6944,300.0"), ProximityAlerts.alerts);

		// rows that the server gets after the download reach SHOW_DB with the next sync
		editData("shows/MARX-2021/show.sql", "INSERT INTO con_mast", "INSERT INTO inv_mast (key_id, title) VALUES ('SES-900', 'Late');\n" +
				"INSERT INTO pol_question (key_id, question) VALUES ('Q-9', 'Late?');\nINSERT INTO con_mast");
		// sync() runs without a screen, so this checks the path that keeps working after the
		// activity is gone.
		sync();
		assertEquals(List.of("Late"), query("select title from SHOW_DB.inv_mast where key_id = 'SES-900'"));
		assertEquals(List.of("Late?"), query("select question from SHOW_DB.pol_question where key_id = 'Q-9'"));

		// a failed user sync holds back the poll answers, not the time
		editData("users/USER-1/user.json", "key_id", "key");
		// Deleting kept.json and the stored time means only this sync's uploads and writes are
		// checked.
		new File(data, "kept.json").delete();
		global.edit().remove(MultiSync2AsyncTask.LAST_SYNCED_DATE).commit();
		sync();
		assertFalse(kept().contains("poll_answers"));
		assertTrue(global.contains(MultiSync2AsyncTask.LAST_SYNCED_DATE));

		// nothing runs while a switch does
		global.edit().remove(MultiSync2AsyncTask.LAST_SYNCED_DATE).commit();
		// serviceRunning is set through reflection to mark a switch as running. The finally block
		// clears it even if sync throws.
		ReflectionHelpers.setStaticField(DOSwitchService.class, "serviceRunning", true);
		try {
			sync();
		} finally {
			ReflectionHelpers.setStaticField(DOSwitchService.class, "serviceRunning", false);
		}
		// No stored time shows the sync did nothing while the flag was set.
		assertFalse(global.contains(MultiSync2AsyncTask.LAST_SYNCED_DATE));
	}
}
