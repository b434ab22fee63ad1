package com.drarinor.videodownloader.utils;

/**
 * Ad helpers shared by the player screens.
 */
public class AdmobAds {

    /**
     * An ad delay given in seconds by a link, in milliseconds; none (0 or less) gives 0, which
     * means at once.
     */
    public static long getRewardedAdDelay(int inDelayInSecs) {
        return inDelayInSecs > 0 ? inDelayInSecs * 1000L : 0;
    }
}
