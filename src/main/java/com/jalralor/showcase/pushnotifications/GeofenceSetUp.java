/*
 * Registers or removes a LocationManager proximity alert for each active geofence row of the
 * current show, depending on a GPS-notification flag in the "GLOBAL" shared preferences.
 * addRemoveGeofenceClient reads the flag and queries the rows. For each row it builds a broadcast
 * PendingIntent keyed by the row's key_id. Because that PendingIntent is rebuilt the same way on
 * every call, a later call with the flag off can remove the alerts an earlier call added.
 */
package com.jalralor.showcase.pushnotifications;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

/** Proximity alerts for the show's geofences (inv_detail type 695, attendee_type "lat,lng,radius"). */
public class GeofenceSetUp {
	/**
	 * Preference key; when it has never been written, isGpsNotificationEnabled reports true.
	 */
	public static final String GPS_NOTIFICATION = "gps_notification";
	private final Context context;

	public GeofenceSetUp(Context context) {
		this.context = context;
	}

	public boolean isGpsNotificationEnabled() {
		return context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).getBoolean(GPS_NOTIFICATION, true);
	}

	/** Adds an alert for each geofence, or removes them when GPS notifications are off. */
	@SuppressLint("MissingPermission")
	public void addRemoveGeofenceClient() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = isGpsNotificationEnabled();
		try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(
				"select key_id, attendee_type from SHOW_DB.inv_detail where show_id = ? and type = 695 and active = 1",
				new String[]{KeyKeeper.getInstance(context).getShowKey()})) {
			while (cursor.moveToNext()) {
				Intent intent = new Intent("com.jalralor.showcase.GEOFENCE").setPackage(context.getPackageName()).putExtra("key_id", cursor.getString(0));
				// The request code is key_id.hashCode(), so each geofence gets its own
				// PendingIntent. Rebuilding it later with the same action, package and request
				// code yields a matching one, which removeProximityAlert needs.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, cursor.getString(0).hashCode(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// attendee_type splits into latitude, longitude and radius in metres, so
				// "40.7,-74.0,150" gives a 150 m circle. An expiration of -1 keeps the alert until
				// it is removed.
				String[] fence = cursor.getString(1).split(",");
				if (enabled)
					locationManager.addProximityAlert(Double.parseDouble(fence[0]), Double.parseDouble(fence[1]),
							Float.parseFloat(fence[2]), -1, pendingIntent);
				else
					locationManager.removeProximityAlert(pendingIntent);
			}
		} catch (RuntimeException e) {
			// A malformed row or a LocationManager failure ends the loop here, so the rows after
			// it are not processed.
			e.printStackTrace();
		}
	}
}
