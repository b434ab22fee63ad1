// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the real SDK needs Google Play
// services and Google's ad servers. Nothing here ever fills.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Reports a load failure on the main thread, after the load call returned, as the SDK does.
 */
final class NoFill {

    private NoFill() {
    }

    static void report(final AdListener inListener) {
        if (inListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    inListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }
    }
}
