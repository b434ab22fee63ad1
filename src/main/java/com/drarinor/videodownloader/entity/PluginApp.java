/*
 * Immutable app entry holding a title, description, page URL and logo URL; note that the
 * constructor takes the URL before the logo URL.
 */
package com.drarinor.videodownloader.entity;

public class PluginApp {
    private String mTitle,mDescr,mLogoUrl,mUrl;
    public PluginApp(String inTitle, String desc,String url,String logoUrl) {
        this.mTitle = inTitle;
        this.mDescr = desc;
        this.mUrl = url;
        this.mLogoUrl = logoUrl;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getDescription() {
        return mDescr;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public String getUrl() {
        return mUrl;
    }
}
