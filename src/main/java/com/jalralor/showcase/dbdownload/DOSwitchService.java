/*
 * Background service that downloads a show database for the client and show keys passed as intent
 * extras, swaps it in for the existing database file, stores the sync number read from the show
 * configuration, then runs a show-database sync and records the installed app version.
 * IntentService handles intents one at a time on its worker thread. The static serviceRunning flag
 * stays true while onHandleIntent runs, and MultiSync2AsyncTask reads it through isServiceRunning
 * to skip its own sync during a switch.
 */
package com.jalralor.showcase.dbdownload;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.BuildConfig;
import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.Sync.ShowDbSync;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.utils.VersionUtilsKt;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

import okio.BufferedSource;

public class DOSwitchService extends IntentService {

    /**
     * Static, so it reflects every instance; it is cleared on each early return and at the end of
     * onHandleIntent.
     */
    private static boolean serviceRunning = false;

    /**
     * Intent extra names under which callers put the client key and the show key.
     */
    public static final String CLIENT_KEY = "CLIENT_KEY";
    public static final String SHOW_KEY = "SHOW_KEY";

    public DOSwitchService() {
        super("DOSwitchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        serviceRunning = true;
        Log.i("DOTest1", "DOSwitchService onHandleIntent() start");
        String clientKey = intent.getStringExtra(CLIENT_KEY);
        String showKey = intent.getStringExtra(SHOW_KEY);
        File dir = new File(DbDownloadUtils.getThisShowFolder(this, showKey));

        Response response = null;

        try {
            Log.i("DOTest1", "DOSwitchService onHandleIntent() before getDbRequest");
            // An IOException here is only logged and leaves response null, so the checks below end
            // the service early.
            response = NewSync.getDbRequest(this, clientKey, showKey, -1);
            Log.i("DOTest1", "DOSwitchService onHandleIntent() after getDbRequest");
        } catch (IOException e) {
            Log.i("DOTest1", "DOSwitchService onHandleIntent() getDbRequest exception");
            e.printStackTrace();
        }

        // A failed HTTP status releases its body before returning so the connection is not held
        // open; a null response or null body is handled by the next check instead.
        if (response != null && !response.isSuccessful() && response.body() != null) {
            response.body().close();
            serviceRunning = false;
            return;
        }

        if (response == null || response.body() == null) {
            serviceRunning = false;
            return;
        }

        BufferedSource source = response.body().source();
        // An empty returned path is how a failed download shows up in the checks below.
        String filePath = Download.downloadFile(source, dir, "doSwitchDb.zip", "doSwitchDb.sqlite");

        if (TextUtils.isEmpty(filePath)) {
            if (TextUtils.isEmpty(Download.downloadFile(source, dir, "doSwitchDb.zip", "doSwitchDb.sqlite"))) {
                Log.i("DOTest1", "DOSwitchService onHandleIntent() Error downloading database");
            }
        }

        if (response.body() != null)
            response.body().close();

        // The download replaces the show database only when a file already exists at the show's
        // database path: the old file is deleted first, the downloaded file is renamed onto that
        // path, and SHOW_DB is attached again. If no database exists yet, or the delete fails, the
        // downloaded file stays where it was.
        String destination = DbDownloadUtils.getThisShowDbPath(this, showKey);
        File destFile = new File(destination);
        if (destFile.exists()) {
            if (TextUtils.isEmpty(filePath)) {
                serviceRunning = false;
                return;
            }
            boolean deleted = destFile.delete();
            File fileBuffer = new File(filePath);
            if (deleted) {
                if (fileBuffer.exists()) {
                    fileBuffer.renameTo(destFile);
                    DatabaseHelper.getInstance(this).reAttachShowDB();
                }
            }
        }

        String QUERY_SYNC_VERSION = "Select cast(cfg_detail.title as char(150)) title from SHOW_DB.cfg_detail " +
                "Where cfg_detail.show_id = '" + KeyKeeper.getInstance(this).getShowKey() + "' " +
                "and cfg_detail.type = 308 and cfg_detail.active = 1 and cfg_detail.sub_type = 1 ";

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(this).db.rawQuery(QUERY_SYNC_VERSION, null);
            if (cursor.moveToFirst()) {
                String versions = cursor.getString(cursor.getColumnIndex("title"));
                // the title holds '|'-separated values, the second one is the sync number
                if (!TextUtils.isEmpty(versions) && versions.contains("|")) {
                    // For a title such as "a|12|b" the split yields "12", so 12 is stored as
                    // db_sync_number; a non-numeric second part throws and is only logged by the
                    // catch below.
                    int number = Integer.parseInt(versions.split("\\|")[1]);
                    SharedPreferences sharedPreferences = getSharedPreferences("GLOBAL", MODE_PRIVATE);
                    sharedPreferences.edit().putInt("db_sync_number", number).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        try {
            // The show sync runs after the swap and the stored sync number; a failure is only
            // logged, and the show database is reattached and the installed version recorded
            // either way.
            new ShowDbSync(this).downloadSyncFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DatabaseHelper.getInstance(this).reAttachShowDB();
        VersionUtilsKt.setInstalledVersion(this, BuildConfig.VERSION_CODE);
        serviceRunning = false;
        Log.i("DOTest1", "DOSwitchService onHandleIntent() finish");
    }

    public static boolean isServiceRunning(){
        return serviceRunning;
    }

}
