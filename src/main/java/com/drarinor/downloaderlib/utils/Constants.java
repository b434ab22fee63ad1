/*
 * Holds fixed URLs for the search engine and the remote config files. It also has two helpers that
 * read PlayerConfig: one picks the search URL to use, the other tests a URL against keywords from
 * config.
 */
package com.drarinor.downloaderlib.utils;

import java.util.ArrayList;

public class Constants {

	public static final String EMAIL = "";
	public static final String DEFAULT_SEARCH_ENGINE_URL = "https://www.google.com/search?tbm=vid&q=";
	public static final String WEB_VIDEO_META = "http://appconfig.example/com.example.videodownloader/plugin.meta.txt";
	public static final String WEB_VIDEO_DATA = "http://appconfig.example/com.example.videodownloader/plugin.txt";
    public static final String PLAYER_CONFIG_URL = "http://appconfig.example/com.example.videodownloader/config.txt";


    /**
     * Uses the configured engine only when it is non-null and starts with "http"; otherwise it
     * falls back to the default, which ends in an open q= parameter.
     */
    public static String getDefaultSearchEngine() {
        String defaultEngine = PlayerConfig.getDefaultSearchEngine();
        if (defaultEngine == null || !defaultEngine.startsWith("http")) {
            defaultEngine = DEFAULT_SEARCH_ENGINE_URL;
        }
        return defaultEngine;
    }


    /**
     * Returns true at the first keyword found in inUrl and false for a null keyword list. The
     * entry "default" stands for a built-in word set; other keys match as case-sensitive
     * substrings, so keys ["default"] and a URL containing "kiss" give true.
     */
    public static boolean shouldAttachPorn(String inUrl) {
        boolean result = false;
        ArrayList<String> attchPornKey = PlayerConfig.getAttachPornKeyword();
        if (attchPornKey != null) {
            for (int i = 0; i < attchPornKey.size(); i++) {
                String key = attchPornKey.get(i);
                if (key.equalsIgnoreCase("default")) {
                    result = inUrl.contains("hot") || inUrl.contains("sex") || inUrl.contains("girl") || inUrl.contains("wife")
                            || inUrl.contains("naked") || inUrl.contains("kiss") || inUrl.contains("aunty");
                } else {
                    result = inUrl.contains(key);
                }
                if (result) {
                    break;
                }
            }
        }
        return result;
    }
}
