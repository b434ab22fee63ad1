/*
 * Turns JSON objects into value holders for an update prompt (version code, redirect URL, title,
 * description, cancellable flag) and for handing a download to another app. Both parsers return
 * null instead of throwing when a required key is missing or has the wrong type, so callers must
 * null-check the result.
 */
package com.drarinor.downloaderlib.entity;

import org.json.JSONObject;

public class UpdateInfo {
    public final int mCurVersion;
    public final String mRedirectUrl;
    public final String mTitle;
    public final String mDescription;
    public final boolean mIsCancellable;

    public UpdateInfo(int inCurVersion, String inRedirectUrl, String inTitle, String description, boolean isCancellable) {
        mCurVersion = inCurVersion;
        mRedirectUrl = inRedirectUrl;
        mTitle = inTitle;
        mDescription = description;
        mIsCancellable = isCancellable;
    }

    /**
     * Keys "v" and "vu" are required. "vt" and "vd" replace the built-in English title and
     * description only when present. Any exception from the JSON lookups is swallowed, which
     * leaves updateInfo null.
     */
    public static UpdateInfo parseUpdateData(JSONObject inUpdateJson) {
        UpdateInfo updateInfo = null;
        try {
            String defaultTitle = "Please update app.";
            String defaultDescription = "We recommend to update the app to properly download video.";
            int curversionCode = inUpdateJson.getInt("v");
            String upadteUrl = inUpdateJson.getString("vu");
            boolean isCancel = false;
            if (inUpdateJson.has("vt")) {
                defaultTitle = inUpdateJson.getString("vt");
            }
            if (inUpdateJson.has("vd")) {
                defaultDescription = inUpdateJson.getString("vd");
            }
            // Only the presence of "ve" is checked and its value is never read, so even "ve":
            // false makes the prompt cancellable.
            if (inUpdateJson.has("ve")) {
                isCancel = true;
            }
            updateInfo = new UpdateInfo(curversionCode, upadteUrl, defaultTitle, defaultDescription, isCancel);
        } catch (Exception exp) {
        }
        return updateInfo;
    }

    /**
     * Keys "durl", "package", "class" and "dkey" are required, and a missing one yields null.
     * "dialogmsg" is optional and stays null when absent.
     */
    public static YoutubeDownloadAppData parseYoutubeData(JSONObject jsonObject) {
        YoutubeDownloadAppData youtubeData = null;
        try {
            String downloadUrl = jsonObject.getString("durl");
            String apkAppPackageName = jsonObject.getString("package");
            String className = jsonObject.getString("class");
            String sendKey = jsonObject.getString("dkey");
            String dialogMsg = null;
            if (jsonObject.has("dialogmsg")){
                dialogMsg = jsonObject.getString("dialogmsg");
            }
            youtubeData = new YoutubeDownloadAppData(downloadUrl, apkAppPackageName, className, sendKey, dialogMsg);
        } catch (Exception exp) {
        }
        return youtubeData;
    }
}
