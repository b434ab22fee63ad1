// Stand-in for Facebook Audience Network (com.facebook.ads): the real SDK needs Facebook's ad
// servers. Nothing here ever fills.
package com.facebook.ads;

/**
 * An ad, as handed to the listener callbacks.
 */
public interface Ad {
}
