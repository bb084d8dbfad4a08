/*
 * Builds the URLs for the client's show list and for the show listing. The client key is fetched
 * from KeyKeeper on each getClientShows call, while getShowListing sends only the method name.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.Server;

public class TextWebservices {
	private final KeyKeeper keyKeeper;

	private TextWebservices(Context context) {
		keyKeeper = KeyKeeper.getInstance(context);
	}

	public static TextWebservices getInstance(Context context) {
		return new TextWebservices(context);
	}

	public String getClientShows() {
		return Server.url("client_shows", "client_key", keyKeeper.getClientKey());
	}

	public String getShowListing() {
		return Server.url("show_listing");
	}
}
