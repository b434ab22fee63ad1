/*
 * Holds the result of decoding a link's settings: the full key-value map, the request headers, the
 * token-request headers and an optional Bundle of player headers. Parsers read their settings
 * through getValue. The four ad integers are parsed once, here, and later puts to the key-value
 * map do not change them.
 */
package com.drarinor.videodownloader.netlinkentity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;

public class DecodedUrlInfo {

  private final HashMap<String, String> tokenHeaders;
  private final Bundle playerHeader;
  private int mAdmobAdType;
  private int mAdmobAdPosition;
  private HashMap<String, String> header;
  private HashMap<String, String> keyValue;
  private int mAdmobRewaredAdDelay;
  private int mAdmobBannerAdDelay;

  /**
   * When keyValues is null, the four ad fields keep Java's default of 0, not -1. Otherwise a
   * missing or non-numeric value gives -1, and a value such as " 2 " gives 2.
   */
  public DecodedUrlInfo(HashMap<String, String> keyValues, @NonNull HashMap<String, String> header, @NonNull HashMap<String, String> tokenHeaders,
                        @Nullable Bundle playerHeaders) {
    this.header = header;
    this.keyValue = keyValues;
    this.tokenHeaders = tokenHeaders;
    playerHeader = playerHeaders;
    if(keyValues != null) {
      mAdmobAdType = PlayerLinkUtility.getNoOfTimesInteger(keyValues.get(PlayerLinkUtility.ADMOB_AD_TYPE), -1);
      mAdmobAdPosition = PlayerLinkUtility.getNoOfTimesInteger(keyValues.get(PlayerLinkUtility.ADMOB_BANNER_AD_POSITION), -1);
      mAdmobRewaredAdDelay = PlayerLinkUtility.getNoOfTimesInteger(keyValues.get(PlayerLinkUtility.ADMOB_AD_REWARDED_DELAY), -1);
      mAdmobBannerAdDelay = PlayerLinkUtility.getNoOfTimesInteger(keyValues.get(PlayerLinkUtility.ADMOB_AD_BANNER_DELAY), -1);
    }
  }

  /**
   * A null or empty key or value is ignored, so this can never blank an entry. getHeader returns
   * this same map, so entries added here show through it.
   */
  public void putHeader(String key, String value) {
    if(key == null || value == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
      return;
    }
    header.put(key, value);
  }

  /**
   * Requires that a non-null map was passed to the constructor. Null or empty input is dropped,
   * and a repeated key overwrites the earlier value.
   */
  public void putKeyValue(String key, String value) {
    if(key == null || value == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
      return;
    }
    keyValue.put(key, value);
  }

  public HashMap<String, String> getHeader() {
    return header;
  }

  public HashMap<String, String> getKeyValue() {
    return keyValue;
  }

  public HashMap<String, String> getTokenHeaders() {
    return tokenHeaders;
  }

  /**
   * Gives null when the map or the key is null, or when the key is absent.
   */
  public String getValue(String key) {
    return keyValue != null && key != null ? keyValue.get(key) : null;
  }

  public Bundle getPlayerHeader() {
    return playerHeader;
  }

  public int getAdmobAdPosition() {
    return mAdmobAdPosition;
  }

  public int getAdmobAdType() {
    return mAdmobAdType;
  }

  public int getAdmobRewaredAdDelay() {
    return mAdmobRewaredAdDelay;
  }

  public int getAdmobBannerAdDelay() {
    return mAdmobBannerAdDelay;
  }
}
