/*
 * Pulls a media link and a token URL out of fetched page text, using start and end delimiters and
 * flags read from a DecodedUrlInfo. The caller reads the public fields mUrlPart1 and mTokenUrlpart
 * after parseData, which always returns false.
 */
package com.drarinor.videodownloader.netlinkentity;

import com.drarinor.videodownloader.volley.IParsable;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class LinkfromMMSCBParser implements IParsable {

	private final DecodedUrlInfo mUrlInfo;
	public String mTokenUrlpart;
	public String mUrlPart1;
	public final String mRefrerUrl = PlayerLinkUtility.RAW;

	public LinkfromMMSCBParser(DecodedUrlInfo inUrlInfo) {
		mUrlInfo = inUrlInfo;
	}

	@Override
	public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
		String base64UrlStart = mUrlInfo.getValue(PlayerLinkUtility.BASE64_URL_START);
		// A missing or empty end delimiter falls back to a double quote followed by a semicolon.
		String base64UrlEnd = PlayerLinkUtility.parseString(mUrlInfo.getValue(PlayerLinkUtility.BASE64_URL_END), "\";");
		// Decoding the link is on unless the key holds "0"; decoding the token below is off unless
		// its key holds "1".
		boolean isBase64Encoded = PlayerLinkUtility.parseBoolean(mUrlInfo.getValue(PlayerLinkUtility.IS_LINK_BASE64_ENCODED), true);

		boolean isToken64Encoded = PlayerLinkUtility.parseBoolean(mUrlInfo.getValue(PlayerLinkUtility.IS_TOKEN_BASE64_ENCODED), false);
		String tokenUrlStart = mUrlInfo.getValue(PlayerLinkUtility.TOKEN_URL_START);
		String tokenUrlEnd = PlayerLinkUtility.parseString(mUrlInfo.getValue(PlayerLinkUtility.TOKEN_URL_END), "\";");

		String tknurlsearchterm = mUrlInfo.getValue(PlayerLinkUtility.TOKEN_URL_SERACH_STRING);

		String webDataCopy = inData;
		// Newlines and spaces are stripped unless the "trim" key holds "0". The delimiters are
		// matched against the stripped text, so they must then be written without spaces.
		boolean isReplaceEmptyString = PlayerLinkUtility.parseBoolean(mUrlInfo.getValue(PlayerLinkUtility.IS_REPLACE_EMPTY_STRING), true);
		if (isReplaceEmptyString) {
			webDataCopy = webDataCopy.replaceAll("\n", "").replaceAll(" ", "");
		}
		// With no start key the field keeps its earlier value. With a start key that is not found,
		// it becomes null.
		if (base64UrlStart != null) {
			mUrlPart1 = PlayerLinkUtility.getLinkEmbededBetween(webDataCopy, base64UrlStart, base64UrlEnd, isBase64Encoded);
		}
		if (tokenUrlStart != null) {
			String tempTokenurl = PlayerLinkUtility.getLinkEmbededBetween(webDataCopy, tokenUrlStart, tokenUrlEnd, isToken64Encoded);
			if (tempTokenurl != null && !tempTokenurl.trim().startsWith("http")) {
				tempTokenurl = PlayerLinkUtility.getBaseUrl(mUrlInfo.getValue(PlayerLinkUtility.RAW)) + tempTokenurl;
			}
			mTokenUrlpart = tempTokenurl;
		}
		return false;
	}
	@Override
	public boolean shouldCache() {
		return false;
	}}
