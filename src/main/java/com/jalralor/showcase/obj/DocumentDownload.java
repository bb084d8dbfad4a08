/*
 * Holds a downloadable document's key, title, file info, date, local path, extension and URL. The
 * date and extension have setters but no getters. toString returns the key alone, which is null
 * until it is set.
 */
package com.jalralor.showcase.obj;

public class DocumentDownload {
	private String docsKey, docsTitle, docsFileInfo, docsDate, docsFilePath, docsExtension, docsUrl;

	public String getDocsKey() {
		return docsKey;
	}

	public void setDocsKey(String docsKey) {
		this.docsKey = docsKey;
	}

	public String getDocsTitle() {
		return docsTitle;
	}

	public void setDocsTitle(String docsTitle) {
		this.docsTitle = docsTitle;
	}

	public String getDocsFileInfo() {
		return docsFileInfo;
	}

	public void setDocsFileInfo(String docsFileInfo) {
		this.docsFileInfo = docsFileInfo;
	}

	public void setDocsDate(String docsDate) {
		this.docsDate = docsDate;
	}

	public String getDocsFilePath() {
		return docsFilePath;
	}

	public void setDocsFilePath(String docsFilePath) {
		this.docsFilePath = docsFilePath;
	}

	public void setDocsExtension(String docsExtension) {
		this.docsExtension = docsExtension;
	}

	public String getDocsUrl() {
		return docsUrl;
	}

	public void setDocsUrl(String docsUrl) {
		this.docsUrl = docsUrl;
	}

	@Override
	public String toString() {
		return docsKey;
	}
}
