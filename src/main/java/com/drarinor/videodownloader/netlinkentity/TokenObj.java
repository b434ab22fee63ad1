package com.drarinor.videodownloader.netlinkentity;

import com.drarinor.videodownloader.volley.IParsable;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Extracts a token from a token-request response, using delimiters taken from the link.
 */
public class TokenObj implements IParsable {

	public String mToken;
	private String mStart;
	private String mEnd;
	private boolean mIsbase64Encodec;

	public TokenObj(DecodedUrlInfo inUrlInfo) {
		mStart = inUrlInfo.getValue(PlayerLinkUtility.TOKEN_START);//tknrspstart from httphost header params;
		// The end delimiter defaults to a double quote followed by a closing brace.
		mEnd = PlayerLinkUtility.parseString(inUrlInfo.getValue(PlayerLinkUtility.TOKEN_END), "\"}");//tknrspend from httphost header params
		// Decoding the response is off unless the key holds "1".
		mIsbase64Encodec = PlayerLinkUtility.parseBoolean(inUrlInfo.getValue(PlayerLinkUtility.IS_TOKEN_RESPONSE_BASE64_ENCODED), false);//tknresponseencod from httphost header params
	}

	@Override
	public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
		if(mStart != null) {
			mToken = PlayerLinkUtility.getLinkEmbededBetween(inData, mStart, mEnd, mIsbase64Encodec);
		} else {
			// Without a start delimiter, the whole response is used as the token.
			mToken = inData;
		}
		return false;
	}

	@Override
	public boolean shouldCache() {
		return false;
	}
}
