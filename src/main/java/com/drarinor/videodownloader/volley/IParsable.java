/*
 * parseData fills the object from response text; shouldCache tells GsonRequest whether to
 * file-cache that text.
 */
package com.drarinor.videodownloader.volley;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public interface IParsable {
    public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException;
    public boolean shouldCache();
}
