/*
 * AsyncTask that makes sure a show's database is on the device, downloading it when the file is
 * missing or a redownload is requested. onPreExecute and onPostExecute hand control to the
 * caller's AsyncPre and AsyncPost delegates on the UI thread. In between, doInBackground fetches
 * the show's splash images, downloads and renames the database, registers it as the current show
 * database, stores its sync number and resets the application key. It reports either a database
 * path or an error message in a ShowDbResponse.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.BuildConfig;
import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.jalralor.showcase.webservices.type.JsonFormattedWebservices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Response;

import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadShowDbAsyncTask extends AsyncTask<Void, Void, ShowDbResponse> {
    /**
     * Built from the application context, so the task never keeps a reference to the caller's
     * activity.
     */
    private final WeakReference<Context> contextWeakReference;
    private final AsyncPre preDelegate;
    private final AsyncPost postDelegate;
    /**
     * When true the database is downloaded even if a file already exists at the show's database
     * path.
     */
    private final boolean reDownload;
    private final Event event;

    public DownloadShowDbAsyncTask(Context context, Event event, boolean reDownload, AsyncPre preDelegate, AsyncPost postDelegate) {
        this.event = event;
        this.reDownload = reDownload;
        this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preDelegate.processStart();
    }

    @Override
    protected ShowDbResponse doInBackground(Void... voids) {
        Log.i("DOTest1", "DownloadShowDbAsync doInBackground() start");
        ShowDbResponse response = new ShowDbResponse();
        String clientKey = BuildConfig.CLIENT_KEY;
        String filePath;
        Context context = contextWeakReference.get();
        try {
            filePath = DbDownloadUtils.getThisShowDbPath(context, event.getShowKey());
            File file = new File(filePath);
            // A path to a missing file is treated like having no database, which forces a
            // download.
            if (!file.exists())
                filePath = null;

            // With an existing file and reDownload false the download block is skipped; only the
            // application key reset runs, and the existing path is returned.
            if (filePath == null || reDownload) {
                // An IOException from the splash list request aborts the task with the
                // file-download error message, while failures saving single images are caught
                // inside saveSplashImages.
                String result = new Server().run(JsonFormattedWebservices.getInstance(context).getShowLevelSplashImageList(event.getShowKey()));
                saveSplashImages(context, result);
                File dir = new File(DbDownloadUtils.getThisShowFolder(context, event.getShowKey()));

                // The build's client key is sent when it is set, otherwise the client key stored
                // in KeyKeeper.
                Response dbResponse = NewSync.getDbRequest(context, TextUtils.isEmpty(BuildConfig.CLIENT_KEY) ? KeyKeeper.getInstance(context).getClientKey()
                        : clientKey, event.getShowKey(), -1);
                // A missing or unsuccessful response ends the task with an error message, after
                // closing any body so the connection is released.
                if (dbResponse == null || !dbResponse.isSuccessful()) {
                    response.setErrorMessage("Problem reaching server domain");
                    if (dbResponse != null) {
                        if (dbResponse.body() != null) {
                            dbResponse.body().close();
                        }
                    }
                    return response;
                }
                BufferedSource source = dbResponse.body().source();
                filePath = Download.downloadFile(source, dir, "showDb.zip", "eshowMainDBiOS7.sqlite");

                if (TextUtils.isEmpty(filePath)) {
                    if (TextUtils.isEmpty(Download.downloadFile(source, dir, "showDb.zip", "eshowMainDBiOS7.sqlite"))) {
                        Log.i("DOTest1", "DownloadShowDbAsyncTask doInBackground() Error downloading database");
                    }
                }

                if (dbResponse.body() != null)
                    dbResponse.body().close();

                // An empty path ends the task with an error and leaves showDbPath unset.
                if (TextUtils.isEmpty(filePath)) {
                    response.setErrorMessage("There is a problem download show db ");
                    return response;
                } else {
                    // The last path segment is replaced with the fixed database name, so
                    // /x/show/abc.sqlite becomes /x/show/eshowMainDBiOS7.sqlite; if the rename
                    // fails the original path is kept and used.
                    String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                    String newFileName = filePath.replace(name, "eshowMainDBiOS7.sqlite");
                    File oldFile = new File(filePath);
                    File newFile = new File(newFileName);
                    if (oldFile.renameTo(newFile)) {
                        filePath = newFile.getAbsolutePath();
                    }
                    // The file is registered as the current show database and SHOW_DB is
                    // reattached before it is queried below.
                    Database.getInstance(context.getApplicationContext()).setCurrentShowDatabase(filePath);
                    DatabaseHelper.getInstance(context.getApplicationContext()).reAttachShowDB();

                    String QUERY_SYNC_VERSION = "Select cast(cfg_detail.title as char(150)) title from SHOW_DB.cfg_detail " +
                            "Where cfg_detail.show_id = '" + KeyKeeper.getInstance(context).getShowKey() + "' " +
                            "and cfg_detail.type = 308 and cfg_detail.active = 1 and cfg_detail.sub_type = 1 ";

                    Cursor cursor = null;
                    try {
                        cursor = DatabaseHelper.getInstance(context).db.rawQuery(QUERY_SYNC_VERSION, null);
                        if (cursor.moveToFirst()) {
                            String versions = cursor.getString(cursor.getColumnIndex("title"));
                            // the title holds '|'-separated values, the second one is the sync number
                            if (!TextUtils.isEmpty(versions) && versions.contains("|")) {
                                // One is subtracted here, unlike in DOSwitchService: a title of
                                // "a|12|b" stores 11 as db_sync_number.
                                int number = Integer.parseInt(versions.split("\\|")[1]) - 1;
                                SharedPreferences sharedPreferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
                                sharedPreferences.edit().putInt("db_sync_number", number).apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) cursor.close();
                    }

                    // A show without a public URL is reported as unreachable even though its
                    // database was downloaded and registered.
                    if (TextUtils.isEmpty(DbDownloadUtils.getPublicUrl(context, event.getShowKey()))) {
                        response.setErrorMessage("Problem reaching server domain");
                        return response;
                    }
                }
            }

            // Runs for both a fresh and an existing database; a false result is only logged and
            // the path is still returned.
            boolean resultKey = DbDownloadUtils.resetApplicationKey(context, event.getShowKey(),
                    KeyKeeper.getInstance(context).getUserKey());
            if (!resultKey) {
                Log.e("potential Error", "reset application key, some bookmark may be lost");
            }

            response.setShowDbPath(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            response.setErrorMessage("There is an error from file download");
        }
        Log.i("DOTest1", "DownloadShowDbAsync doInBackground() finish");
        return response;
    }

    /**
     * Parses the splash list JSON, whose DATA array holds rows of file key and date-time, and for
     * each row fetches a portrait (SPLASH_P_) and a landscape (SPLASH_L_) image into the show
     * folder unless a file of that name already exists. Because names combine the stripped key and
     * the formatted date, a changed date produces a new file instead of reusing the old one. A
     * JSON or IO error stops all remaining rows.
     */
    private void saveSplashImages(Context context, String response) {
        String[] filenames;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArrayData = jsonObject.getJSONArray("DATA");
            for (int index = 0; index < jsonArrayData.length(); index++) {
                JSONArray array = jsonArrayData.getJSONArray(index);
                String fileKey = array.getString(0);
                String dateTime = array.getString(1);
                filenames = new String[]{"SPLASH_P_" + Formatter.strippedKeyID(fileKey) +
                        Formatter.convertStringToDateImage(dateTime) + ".png",
                        "SPLASH_L_" + Formatter.strippedKeyID(fileKey) +
                                Formatter.convertStringToDateImage(dateTime) + ".png"};
                for (String filename : filenames) {
                    String path = DbDownloadUtils.getThisShowFolder(context, event.getShowKey())
                            + File.separator + filename;
                    File file = new File(path);
                    if (!file.exists()) {
                        String exactLink = ImageWebservices.getInstance(context).getShowSplashImage(fileKey, event.getShowKey());
                        String exactUri = InternetHelper.getFinalURL(exactLink, 0);
                        URL url = new URL(exactUri);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        connection.disconnect();
                        // A body that does not decode skips only this file and writes nothing, so
                        // a later run tries it again.
                        if (bitmap == null)
                            continue;
                        OutputStream outputStream = new FileOutputStream(path);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The bitmap is written as JPEG despite the ".png" name.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        outputStream.write(stream.toByteArray());
                        outputStream.close();
                    }
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(ShowDbResponse showDbResponse) {
        postDelegate.processFinish(showDbResponse);
    }

    /**
     * Called from onPreExecute on the UI thread before the background work starts.
     */
    public interface AsyncPre {
        void processStart();
    }

    /**
     * Receives the ShowDbResponse holding either the database path or an error message.
     */
    public interface AsyncPost {
        void processFinish(ShowDbResponse response);
    }
}
