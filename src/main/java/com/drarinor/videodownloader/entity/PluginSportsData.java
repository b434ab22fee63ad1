/*
 * Turns JSON text into a list of name and URL links through the static parseData, which returns a
 * fresh object with mSportsLink always set.
 */
package com.drarinor.videodownloader.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginSportsData {

    public ArrayList<PluginSportsLink>  mSportsLink;

    /* Parse the data and return the object
     *
     * @param inData Plugin Sports String Data
     *
     * @return the PluginSportsData
     * @throws JSONException
     */
    public static PluginSportsData parseData(String inData) throws JSONException
    {

        // The top-level object must hold an array under "d"; invalid JSON or a missing key throws
        // JSONException to the caller.
        JSONObject pluginData = new JSONObject(inData);
        PluginSportsData pluginsData = new PluginSportsData();
        pluginsData.mSportsLink = new ArrayList<>();
        JSONArray pluginSportsLinkArray = pluginData.getJSONArray("d");

        for (int i = 0 ; i < pluginSportsLinkArray.length();i++)
        {
            try
            {
                JSONObject pluginJsonLink = pluginSportsLinkArray.getJSONObject(i);
                // Entries lacking "m" or "u" are skipped, as is any entry that throws while being
                // read; the rest keep their array order.
                if(pluginJsonLink.has("m") &&  pluginJsonLink.has("u"))
                {
                    String url = pluginJsonLink.getString("u");
                    // Only the part before the first comma is kept; for example, "a/1,a/2" becomes
                    // "a/1".
                    if(url.contains(","))
                    {
                        url = url.substring(0,url.indexOf(","));
                    }
                    pluginsData.mSportsLink.add(new PluginSportsLink(pluginJsonLink.getString("m"), url));
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return pluginsData;
    }
}
