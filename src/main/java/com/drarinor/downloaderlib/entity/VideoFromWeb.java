/*
 * Holds one entry of the list built by VideoFromWebData.parseData. Title, description, logo, URL
 * and the two type flags can be changed later, while the dialog message and the two link flags are
 * fixed at construction.
 */
package com.drarinor.downloaderlib.entity;

public class VideoFromWeb {
    public String mTitle;
    public String mDescription;
    public String mLogo;
    public String mUrl;
    public final String mDialogMsg;
    public final boolean mIsShowUrl;
    public final boolean mIsSportsLink;
    public boolean isApp;
    public boolean isImgAdversment;


    /**
     * The constructor never sets content or id, so both start as null.
     */
    public String content;
    public String id;




    public VideoFromWeb(String inTitle, String inDescription, String inUrl, String inLogo, boolean inIsApp, boolean inImgAdversment, String inDialogmsg, boolean isShowUrl, boolean isSportsLink)
    {
        mTitle = inTitle;
        mDescription = inDescription;
        mLogo = inLogo;
        mUrl = inUrl;
        isApp = inIsApp;
        isImgAdversment = inImgAdversment;
        mDialogMsg = inDialogmsg;
        mIsShowUrl = isShowUrl;
        mIsSportsLink = isSportsLink;
    }
}
