/*
 * Callbacks for a found link, a download error, and a background-download start.
 */
package com.drarinor.downloaderlib.utils;

public interface HtmlLinkListner {
	void onHtmlLink(String inUrl);
	void onDownloadError(String inError);
	void onDownloadBgDownloadStarted();
}
