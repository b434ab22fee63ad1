/*
 * Carries the download URL, target package and class, the key used to send a URL, and an optional
 * dialog message. UpdateInfo.parseYoutubeData builds it, and afterwards only the message can
 * change.
 */
package com.drarinor.downloaderlib.entity;

public class YoutubeDownloadAppData {
    public final String mDownloadUrl;

    public final String mAppPackageName;
    public final String mClassName;
    public final String mKeyToSendUrl;
    public String mDialogMessage;

    public YoutubeDownloadAppData(String downloadUrl, String packageName, String apkClassName, String sendKey, String dialogMsg){
        mDownloadUrl = downloadUrl;
        mAppPackageName = packageName;
        mClassName = apkClassName;
        mKeyToSendUrl = sendKey;
        mDialogMessage = dialogMsg;
    }

}
