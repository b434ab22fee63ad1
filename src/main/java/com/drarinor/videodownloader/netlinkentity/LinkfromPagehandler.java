/*
 * Scans page text for up to five occurrences of a marker and collects the quoted string around
 * each one. When the marker is absent at the outset, it sets a flag and asks Util whether the page
 * is a blocked one. nextRefererUrl is only stored through setNextReferer, for the caller to read.
 */
package com.drarinor.videodownloader.netlinkentity;

import com.drarinor.videodownloader.media.Util;
import com.drarinor.videodownloader.volley.IParsable;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class LinkfromPagehandler implements IParsable {

	private ArrayList<String> mUrlsInPage;
	public boolean mIsNotPresentAtStart;
	public boolean mIsGovBlocked;
	private String mValue = "m3u8";
	private String nextRefererUrl;

	public LinkfromPagehandler(String inValue) {
		mValue = inValue;
	}

	public ArrayList<String> getUrlsInPage() {
		return mUrlsInPage;
	}

	public String getNextRefererUrl() {
		return nextRefererUrl;
	}

	@Override
	public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
		// The constructor replaces the "m3u8" default with inValue, so the marker searched for is
		// whatever the caller passed.
		int indexofString = inData.indexOf(mValue);
		if (indexofString == -1) {
			mIsNotPresentAtStart = true;
			mIsGovBlocked = Util.isGovBloackedUrl(inData);
		}
		mUrlsInPage = new ArrayList<String>();
		int count = 0;
		// The cap of five bounds the work and the list size, however many matches the page holds.
		while (indexofString > -1 && count < 5) {
			int lastIndexOfQuote = inData.indexOf("\"", indexofString);
			String url = inData.substring(inData.lastIndexOf("\"", lastIndexOfQuote - 1) + 1, lastIndexOfQuote).trim();
			if (url.startsWith("http") || url.startsWith("rtmp") || url.startsWith("rtsp")) {
				mUrlsInPage.add(url);
			} else {
				// fall back to a single-quoted value
				int lastindexOfsingleQuote = inData.indexOf("'", indexofString);
				// The single-quoted value is added without the scheme check applied above; with no
				// single quote after the match, nothing is added for it.
				if (lastindexOfsingleQuote > -1) {
					String temp = inData.substring(inData.lastIndexOf("'", lastindexOfsingleQuote - 1) + 1, lastindexOfsingleQuote).trim();
					mUrlsInPage.add(temp);
				}
			}
			count++;
			// The text is cut just past the closing quote, so the next search cannot find the same
			// match again.
			inData = inData.substring(lastIndexOfQuote + 1);
			indexofString = inData.indexOf(mValue);
		}
		return false;
	}

	@Override
	public boolean shouldCache() {
		return false;
	}

	public void setNextReferer(String nextReferer) {
		nextRefererUrl = nextReferer;
	}
}
