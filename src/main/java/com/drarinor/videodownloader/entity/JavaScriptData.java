/*
 * Keeps a fetched response body unchanged as a parse result: parseData stores the text for
 * getmJavaScriptdata, always returns false, and shouldCache marks the result as never cached.
 */
package com.drarinor.videodownloader.entity;

import com.drarinor.videodownloader.volley.IParsable;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class JavaScriptData implements IParsable {

    private String mJavaScriptdata;

    public String getmJavaScriptdata() {
        return mJavaScriptdata;
    }

    @Override
    public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
        mJavaScriptdata = inData;
        return false;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }
}
