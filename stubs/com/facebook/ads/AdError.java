// Stand-in for Facebook Audience Network (com.facebook.ads): the real SDK needs Facebook's ad
// servers. Nothing here ever fills.
package com.facebook.ads;

/**
 * Why an ad did not load. The stand-in only ever reports NO_FILL.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError();
}
