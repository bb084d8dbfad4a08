/*
 * Collects pass/fail flags from a multi-part sync: show database, user database, show images, user
 * images and polling file. Each flag starts false and is set by its stage. isThereAnError is true
 * if any flag is set, and only the user database flag can be read on its own.
 */
package com.jalralor.showcase.dbdownload;

public class MultiSyncResponse {
	private boolean showDbFailed, userDbFailed, showImageDownloadFailed, userImageDownloadFailed, pollingFileFailed;

	public void setShowDbFailed(boolean showDbFailed) {
		this.showDbFailed = showDbFailed;
	}

	public void setUserDbFailed(boolean userDbFailed) {
		this.userDbFailed = userDbFailed;
	}

	public boolean getUserDbFailed() {
		return userDbFailed;
	}

	public void setShowImageDownloadFailed(boolean showImageDownloadFailed) {
		this.showImageDownloadFailed = showImageDownloadFailed;
	}

	public void setUserImageDownloadFailed(boolean userImageDownloadFailed) {
		this.userImageDownloadFailed = userImageDownloadFailed;
	}

	public void setPollingFileFailed(boolean pollingFileFailed) {
		this.pollingFileFailed = pollingFileFailed;
	}

	public boolean isThereAnError() {
		return showDbFailed || userDbFailed || showImageDownloadFailed || userImageDownloadFailed || pollingFileFailed;
	}
}
