/*
 * Builds the document-download URL from a document key and the show key held by KeyKeeper. The
 * show key is fetched on each call, not at construction. getInstance returns a new object every
 * time.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.Server;

public class DocumentWebservices {
	private final KeyKeeper keyKeeper;

	private DocumentWebservices(Context context) {
		keyKeeper = KeyKeeper.getInstance(context);
	}

	public static DocumentWebservices getInstance(Context context) {
		return new DocumentWebservices(context);
	}

	public String getDocumentUrl(String docsKey) {
		return Server.url("document", "show_key", keyKeeper.getShowKey(), "doc_key", docsKey);
	}
}
