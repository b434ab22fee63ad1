/*
 * Answers the isNoMediaInclude query with a constant true and never reads the given context.
 */
package com.drarinor.videodownloader.settings;

import android.content.Context;

public class SettingsPref {

    public static boolean isNoMediaInclude(Context inContext) {
        return true;
    }
}
