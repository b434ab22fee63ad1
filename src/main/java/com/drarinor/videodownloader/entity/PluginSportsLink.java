/*
 * Immutable pair of a display name and a URL, held in public final fields that callers read
 * directly.
 */
package com.drarinor.videodownloader.entity;

public class PluginSportsLink {

    public final String mName;
    public final String mUrl;

    public PluginSportsLink(String inName, String inUrl) {
        this.mName = inName;
        this.mUrl= inUrl;
    }
}
