/*
 * Treats a whole response body as a metadata string: parsing just stores the text, and the object
 * never asks to be file-cached.
 */
package com.drarinor.videodownloader.volley;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class EntityMetaData implements IParsable {
    private String mMeta;

    public EntityMetaData(){ }

    public String getMeta() {
        return mMeta;
    }

    @Override
    public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
        // A null input leaves the meta null, which MetaCheckRequest counts as changed metadata.
        mMeta = inData;
        return true;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }
}
