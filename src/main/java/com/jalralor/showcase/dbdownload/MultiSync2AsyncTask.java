/*
 * AsyncTask that runs a full sync from an activity. Its background thread starts four worker
 * threads in parallel: client and show listings with the show database sync, the user database
 * sync, show and user images, and the polling file merge. Each worker records its outcome in one
 * shared MultiSyncResponse. Once all four are joined, the analytics work queue and then geofence
 * setup run one after the other, and the sync time is stored. The whole sync is skipped while
 * DOSwitchService is running, and the static syncRunning flag is true from onPreExecute until
 * onPostExecute.
 */
package com.jalralor.showcase.dbdownload;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.jalralor.showcase.constant.Defines;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.Sync.DbMerger;
import com.jalralor.showcase.dbdownload.Sync.ImagesSync;
import com.jalralor.showcase.dbdownload.Sync.PollingSync;
import com.jalralor.showcase.dbdownload.Sync.ShowDbSync;
import com.jalralor.showcase.dbdownload.Sync.UserDbSync;
import com.jalralor.showcase.pushnotifications.GeofenceSetUp;
import com.jalralor.showcase.utils.JsonUtil;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiSync2AsyncTask extends AsyncTask<Void, Void, MultiSyncResponse> {
    /**
     * Preference key in the GLOBAL file holding the System.currentTimeMillis() value of the last
     * sync.
     */
    public static final String LAST_SYNCED_DATE = "last synced date";
    /**
     * Held weakly and used only to lock the screen orientation; the worker threads use the
     * application context.
     */
    private final WeakReference<Activity> activityWeakReference;
    private final Context appContext;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the UI thread, so it spans the
     * whole background run.
     */
    private static boolean syncRunning;

    private final AsyncPre preDelegate;
    private final AsyncPost postDelegate;

    public MultiSync2AsyncTask(Activity activity, AsyncPre preDelegate, AsyncPost postDelegate) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.appContext = activity.getApplicationContext();
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        syncRunning = true;
        AsyncLockHelper.lockScreenOrientation(activityWeakReference.get());
        preDelegate.processStart();
    }

    @Override
    protected void onPostExecute(MultiSyncResponse response) {
        syncRunning = false;
        super.onPostExecute(response);
        postDelegate.processFinish(response);
    }

    @Override
    protected MultiSyncResponse doInBackground(Void... voids) {
        // A database switch in progress turns the sync into a no-op; onPostExecute still runs and
        // clears syncRunning.
        if (DOSwitchService.isServiceRunning())
            return null;

        MultiSyncResponse response = new MultiSyncResponse();
        List<Thread> threads = new ArrayList<>();
        Thread t1 = new Thread(() -> {
            Server server = new Server();
            try {
                String result = server.run(TextWebservices.getInstance(appContext).getClientShows());
                // The client show list is always saved; the container listing is fetched only for
                // builds without a client key. An IOException skips the remaining listings, but
                // the show database sync below still runs.
                JsonUtil.saveShowJson(appContext, result, "clientShowsJSON.txt");

                if (!Defines.isClientApps()) {
                    result = server.run(TextWebservices.getInstance(appContext).getShowListing());
                    JsonUtil.saveShowJson(appContext, result, "containerShowsJSON.txt");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            ShowDbSync showDbSync = new ShowDbSync(appContext);
            try {
                showDbSync.downloadSyncFile();
            } catch (IOException e) {
                e.printStackTrace();
                // Written from several threads without locking.
                response.setShowDbFailed(true);
            }
            // Reached whether or not the show sync failed, so SHOW_DB is reattached in both cases.
            DatabaseHelper.getInstance(appContext).reAttachShowDB();
        });

        Thread t2 = new Thread(() -> {
            UserDbSync userDbSync = new UserDbSync(appContext);
            // startSync returns true on success, so the flag is its negation; t4 reads this flag
            // after joining t2.
            response.setUserDbFailed(!userDbSync.startSync());
        });

        Thread t3 = new Thread(() -> {
            ImagesSync imagesSync = new ImagesSync(appContext);
            try {
                // A null list counts as a failed download; otherwise the images are committed.
                // Show and user images are tried independently, so a failure in one does not skip
                // the other.
                if (imagesSync.getShowImages() == null) {
                    response.setShowImageDownloadFailed(true);
                } else {
                    imagesSync.commitShowImage();
                    response.setShowImageDownloadFailed(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                response.setShowImageDownloadFailed(true);
            }

            try {
                if (imagesSync.getUserImages() == null) {
                    response.setUserImageDownloadFailed(true);
                } else {
                    imagesSync.commitUserImage();
                    response.setUserImageDownloadFailed(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                response.setUserImageDownloadFailed(true);
            }
            Log.d("Thread", "Thread 3");
        });

        Thread t4 = new Thread(() -> {
            PollingSync pollingSync = new PollingSync(appContext);
            try {
                String path = pollingSync.downloadPollingFile();
                if (TextUtils.isEmpty(path)) {
                    response.setPollingFileFailed(true);
                } else {
                    // The downloaded polling file is merged from SHOW_SYNC_DB into SHOW_DB, and a
                    // false result from startJob marks the merge as failed.
                    DbMerger dbMerger = new DbMerger(appContext, path, "SHOW_SYNC_DB", "SHOW_DB");
                    response.setPollingFileFailed(!dbMerger.startJob());
                }
            } catch (Exception e) {
                e.printStackTrace();
                response.setPollingFileFailed(true);
            }

            // Waits for t2 to set the user database flag.
            try {
                t2.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The polling commit happens only if the user database sync succeeded, which is why t2
            // must be joined first.
            if (!response.getUserDbFailed()) {
                pollingSync.commit();
            }
            Log.d("Thread", "Thread 4");
        });

        Thread t5 = new Thread(() -> DatabaseHelper.getInstance(appContext).checkWorkQueueAnalytics());

        Thread t6 = new Thread(() -> {
            GeofenceSetUp setup = new GeofenceSetUp(appContext);
            // Before Android 10 the fine location permission is enough; from Android 10 on,
            // background location permission is required. In both cases geofences change only when
            // GPS notifications are enabled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (setup.isGpsNotificationEnabled()) setup.addRemoveGeofenceClient();
                }
            } else {
                if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (setup.isGpsNotificationEnabled()) setup.addRemoveGeofenceClient();
                }
            }
        });

        // t2 starts before t4, which joins it; all four start before any join.
        threads.add(t1);
        threads.add(t3);
        threads.add(t2);
        threads.add(t4);

        for (Thread thread : threads) {
            thread.start();
        }
        // Joins run in list order; an interruption is only logged and the loop moves on to the
        // next thread.
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // analytics and geofences run only after all sync threads have finished
        t5.start();
        try {
            t5.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        t6.start();
        try {
            t6.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The sync time is stored even when parts of the sync failed, since those errors are only
        // logged.
        long currentTime = System.currentTimeMillis();
        SharedPreferences preferences = appContext.getSharedPreferences("GLOBAL", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LAST_SYNCED_DATE, currentTime);
        editor.apply();
        Log.d("Is there an error ", response.isThereAnError() + " < ");
        return null;
    }

    /**
     * Lets other code see whether a sync task is between onPreExecute and onPostExecute.
     */
    public static boolean isSyncRunning() {
        return syncRunning;
    }

    public interface AsyncPre {
        void processStart();
    }

    public interface AsyncPost {
        void processFinish(MultiSyncResponse response);
    }
}
