/*
 * Parses a JSON string into a search URL, an optional search string and a filtered list of
 * VideoFromWeb entries. Utility.checkAppsInstalled, applied to the top-level "apps" value, decides
 * which pair of search keys is read and whether hidden entries are kept. Hidden entries may also
 * pass through Utility.isAppEligibleForFullVersion.
 */
package com.drarinor.downloaderlib.entity;

import com.drarinor.downloaderlib.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFromWebData {
    public String mSearchUrl;
    public String mSearchString;    // Nullable
    public ArrayList<VideoFromWeb> mWebVideosList;

    /**
     * Throws JSONException if inData is not a JSON object, if "list" is missing, or if any list
     * item lacks "u". One bad item aborts the whole parse rather than being skipped.
     */
    public static VideoFromWebData parseData(String inData) throws JSONException {
        JSONObject jsonObjMain = new JSONObject(inData);
        VideoFromWebData webData = new VideoFromWebData();
        webData.mWebVideosList = new ArrayList<>();

        // With no "apps" key this stays false, so the "dsearch" and "dstr" keys are read.
        boolean isAppsInstalled = false;
        if (jsonObjMain.has("apps")) {
            isAppsInstalled = Utility.checkAppsInstalled(jsonObjMain.getString("apps"));
        }

        if (isAppsInstalled) {
            if (jsonObjMain.has("isearch")) {
                webData.mSearchUrl = jsonObjMain.getString("isearch");
            }

            if (jsonObjMain.has("istr")) {
                webData.mSearchString = jsonObjMain.getString("istr");
            }
        } else {
            if (jsonObjMain.has("dsearch")) {
                webData.mSearchUrl = jsonObjMain.getString("dsearch");
            }
            if (jsonObjMain.has("dstr")) {
                webData.mSearchString = jsonObjMain.getString("dstr");
            }
        }

        JSONArray jsonArr = jsonObjMain.getJSONArray("list");

        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            // optInt returns 0 for a missing key, so absent flags read as false and an absent "th"
            // reads as 0.
            int th = jsonObj.optInt("th");
            boolean isInvisible = (jsonObj.optInt("inv") == 1 ? true : false);
            String title = jsonObj.optString("t");
            String description = jsonObj.optString("d");
            String url = jsonObj.getString("u");
            String logoUrl = jsonObj.optString("lu");
            boolean isApp = (jsonObj.optInt("ia") == 1 ? true : false);
            boolean isShowUrl = (jsonObj.optInt("surl") == 1 ? true : false);
            boolean isSportLinks = (jsonObj.optInt("sports_url") == 1 ? true : false);
            boolean isImgAdversment = (jsonObj.optInt("ii") == 1 ? true : false);
            String dialogMsg = null;
            // "dmsg" is indirect: its value names another key of the top-level object, and that
            // key's non-empty string becomes the dialog message. For example, "dmsg":"m1" together
            // with a top-level "m1":"Hi" gives "Hi", while an empty or absent "m1" leaves null.
            if (jsonObj.has("dmsg")) {
                String tmpKey = jsonObj.getString("dmsg");
                if (tmpKey != null && jsonObjMain.has(tmpKey)) {
                    String tmpDialogMsg = jsonObjMain.getString(tmpKey);
                    if (tmpDialogMsg != null && !tmpDialogMsg.isEmpty()) {
                        dialogMsg = tmpDialogMsg;
                    }
                }
            }

            // Visible items are always kept. Invisible ones are kept when the apps check passed,
            // or otherwise only when th is positive and isShowable approves it. For example, inv=1
            // with th=0 and no installed apps is dropped.
            if (!isInvisible) {
                webData.mWebVideosList.add(new VideoFromWeb(title, description, url, logoUrl, isApp, isImgAdversment, dialogMsg, isShowUrl, isSportLinks));
            } else {
                if (isAppsInstalled) {
                    webData.mWebVideosList.add(new VideoFromWeb(title, description, url, logoUrl, isApp, isImgAdversment, dialogMsg, isShowUrl, isSportLinks));
                } else {
                    if (th > 0 && isShowable(th)) {
                        webData.mWebVideosList.add(new VideoFromWeb(title, description, url, logoUrl, isApp, isImgAdversment, dialogMsg, isShowUrl, isSportLinks));
                    }
                }
            }

        }
        return webData;
    }

    /**
     * The only caller already requires th > 0, so there the result is always the eligibility
     * check.
     */
    private static boolean isShowable(int th) {
        // th = 0 means visible, negative means invisible, positive means visible once the app is eligible for the full version
        boolean isCompatible = (th == 0);
        if (th > 0) {
            isCompatible = Utility.isAppEligibleForFullVersion(th);
        }
        return isCompatible;
    }
}
