/*
 * Parses a fetched page to extract a key value and an optional URL. parseData takes the text after
 * mSearchKey up to the next quote, deletes the characters at the positions listed in
 * mPkRemoveDigitsString, and puts mPkKeyString in front. If mIpUrlSearchKey occurs, it takes the
 * quoted string enclosing it as a URL, optionally followed by a quoted value from the statement
 * holding mIpUrlAppendvalueStr. When mSearchKey is absent, only mIsGovBlocked is set, from
 * Util.isGovBloackedUrl. parseData always returns false, and any failure leaves fields unset;
 * results are read through the getters.
 */
package com.drarinor.videodownloader.entity;

import android.text.TextUtils;

import com.drarinor.videodownloader.media.Util;
import com.drarinor.videodownloader.volley.IParsable;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class PKLinkFromWebPage implements IParsable {

    /**
     * Written only when mSearchKey is not found in the page; otherwise it keeps its default of
     * false.
     */
    public boolean mIsGovBlocked;
    private final String mPkKeyString;
    private String mPkString;
    private String mSearchKey;
    private String mIpUrlSearchKey;
    private String mIpUrl;
    private String mIpUrlAppendvalueStr;
    private final String mPkRemoveDigitsString;

    public PKLinkFromWebPage(String inPkRemoveDigitsString, String inPkKeyString, String keyToSearch, String inIpUrlSearchKey, String inIpUrlAppendvalueStr) {
        this.mPkKeyString = inPkKeyString;
        this.mSearchKey = keyToSearch;
        this.mIpUrlSearchKey = inIpUrlSearchKey;
        this.mIpUrlAppendvalueStr = inIpUrlAppendvalueStr;
        this.mPkRemoveDigitsString = inPkRemoveDigitsString;
    }

    public String getPkString() {
        return mPkString;
    }

    public String getmIpUrl() {
        return mIpUrl;
    }

    @Override
    public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {

        try {
            int searchedIndex = inData.indexOf(mSearchKey);

            // A page without the search key is checked only for the blocked case; nothing is
            // extracted from it.
            if(searchedIndex == -1)
            {
                mIsGovBlocked = Util.isGovBloackedUrl(inData);
            }
            else
            {
                // Move past the key so the value starts at its first character.
                searchedIndex += mSearchKey.length();

                int tempSearchedIndex = 0;

                // The value runs to the nearest quote after the key; e.g. p='a1b2'; with key p='
                // gives "a1b2". A quote kind missing after the key (-1) is passed over; with neither
                // one, substring throws and mPkString stays null.
                int searchedIndexDoubleQuote = inData.indexOf("\"", searchedIndex);
                int searchedIndexSIngleQuote = inData.indexOf("'", searchedIndex);

                if (searchedIndexSIngleQuote == -1 || (searchedIndexDoubleQuote != -1 && searchedIndexDoubleQuote < searchedIndexSIngleQuote)) {
                    tempSearchedIndex = searchedIndexDoubleQuote;
                } else {
                    tempSearchedIndex = searchedIndexSIngleQuote;
                }

                mPkString = inData.substring(searchedIndex, tempSearchedIndex);
                // If handlePkKey throws, mPkString keeps the raw, unprefixed value, and the outer
                // catch skips the URL step.
                mPkString = handlePkKey(mPkString, mSearchKey, mPkKeyString, mPkRemoveDigitsString);


                try {
                    // Runs in its own try, so a failure here keeps the key already stored in
                    // mPkString.
                    if (mIpUrlSearchKey != null && !TextUtils.isEmpty(mIpUrlSearchKey) && inData.contains(mIpUrlSearchKey)) {
                        int ipUrlSearchIndex = inData.indexOf(mIpUrlSearchKey);

                        int lastindexOfsingleQuote = inData.indexOf("'", ipUrlSearchIndex);
                        int startIndexOfSingleQuote = inData.lastIndexOf("'", lastindexOfsingleQuote - 1) + 1;
                        String checkValidHttpUrl = inData.substring(startIndexOfSingleQuote, lastindexOfsingleQuote).trim();

                        if (checkValidHttpUrl.startsWith("http")) {
                            mIpUrl = checkValidHttpUrl;
                        } else {
                            int lastIndexOfQuote = inData.indexOf("\"", ipUrlSearchIndex);
                            int startIndexOfDoubleQuote = inData.lastIndexOf("\"", lastIndexOfQuote - 1) + 1;
                            mIpUrl = inData.substring(startIndexOfDoubleQuote, lastIndexOfQuote);
                        }

                        // Within the text from the first mIpUrlAppendvalueStr to the next ';', the
                        // first double-quoted value is appended. For example, v = "/p"; appends
                        // /p, and an empty quoted value appends nothing.
                        if (mIpUrlAppendvalueStr != null) {
                            int urlAppendIndexPart2 = inData.indexOf(mIpUrlAppendvalueStr);
                            String varInfoHoleString = inData.substring(urlAppendIndexPart2, inData.indexOf(";", urlAppendIndexPart2));
                            int urlPart2StartIndexofDoubleQuote = varInfoHoleString.indexOf("\"");
                            String ipUrlPart2String = varInfoHoleString.substring(urlPart2StartIndexofDoubleQuote + 1, varInfoHoleString.indexOf("\"", urlPart2StartIndexofDoubleQuote + 1));

                            if (ipUrlPart2String != null && !ipUrlPart2String.isEmpty()) {
                                mIpUrl = mIpUrl + ipUrlPart2String;
                            }

                        }

                    }
                } catch (Exception ex) {
                }
            }
        }
        catch(Exception ex){}

        return false;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    /**
     * Each '&'-separated entry is a 0-based position in the original value, and subtracting i
     * makes up for characters already removed, so positions must be ascending. For example, abcdef
     * with 1&3 removes b, then index 3-1=2 of acdef, which is d, giving acef. A non-numeric entry
     * throws NumberFormatException.
     */
    private String handlePkKey(String inPkString, String inSearchKey, String inPkKeyString,String inPkRemoveDigitsString) {

        String pkString = inPkString;

        if(inPkRemoveDigitsString != null) {
            String[] splitString = inPkRemoveDigitsString.split("&");

            for (int i = 0 ; i < splitString.length ; i++) {
                String removeIndexString = splitString[i];
                int indexToRemove = Integer.parseInt(removeIndexString) - i;
                pkString = pkString.substring(0, indexToRemove) + pkString.substring(indexToRemove + 1);
            }
        }
        return inPkKeyString + pkString;
    }


}
