// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward): the real SDK needs Google
// Play services and Google's ad servers. Nothing here ever fills, so no reward is ever given.
package com.google.android.gms.ads.reward;

/**
 * The reward of a watched video. Never created by the stand-in.
 */
public interface RewardItem {
}
