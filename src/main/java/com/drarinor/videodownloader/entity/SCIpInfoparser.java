package com.drarinor.videodownloader.entity;

import com.drarinor.videodownloader.volley.IParsable;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the stream server address out of a load balancer's reply: the first IPv4 address in the
 * text, with its port when one follows, e.g. {"ip":"10.1.2.3:1935"} gives "10.1.2.3:1935".
 * mIpAddress stays null when the reply holds none.
 */
public class SCIpInfoparser implements IParsable {

    private static final Pattern IP_ADDRESS = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}(:\\d+)?");

    public String mIpAddress;

    @Override
    public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
        Matcher matcher = IP_ADDRESS.matcher(inData);
        if (matcher.find()) {
            mIpAddress = matcher.group();
        }
        return false;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }
}
