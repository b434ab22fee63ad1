// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the real SDK needs Google Play
// services and Google's ad servers. Nothing here ever fills.
package com.google.android.gms.ads;

/**
 * An ad request. The stand-in keeps nothing: every request ends in ERROR_CODE_NO_FILL.
 */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
