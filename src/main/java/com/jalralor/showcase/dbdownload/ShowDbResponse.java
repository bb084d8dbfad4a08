/*
 * Holds a show database download's result: an error message, which LauncherActivity treats as
 * success when null or empty, and the file's path.
 */
package com.jalralor.showcase.dbdownload;

public class ShowDbResponse {
	private String errorMessage;
	private String showDbPath;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setShowDbPath(String showDbPath) {
		this.showDbPath = showDbPath;
	}
}
