/*
 * Holds one immutable show key; LauncherActivity builds one to tell the download task which show
 * to fetch.
 */
package com.jalralor.showcase.events;

public class Event {
	private final String showKey;

	public Event(String showKey) {
		this.showKey = showKey;
	}

	public String getShowKey() {
		return showKey;
	}
}
