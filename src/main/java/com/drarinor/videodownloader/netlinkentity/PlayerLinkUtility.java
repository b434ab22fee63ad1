/*
 * Turns links whose settings are packed as "$http-key=value" segments into a DecodedUrlInfo. Key
 * prefixes route each value into request, token or player header groups, and "mmshead-" entries
 * define Base64-decoded values that later segments can reference by name. The rest of the class
 * supplies the helpers the parsers share: number and flag parsing, delimited extraction, Base64
 * decoding and base-URL trimming. headerKey is a static field written during parsing, so
 * concurrent parses share it.
 */
package com.drarinor.videodownloader.netlinkentity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.videodownloader.HDVideoPlayerApplication;
import com.drarinor.videodownloader.utils.UserAgentUtils;

import java.util.HashMap;

public class PlayerLinkUtility {
  public static final int DEFAULT_RETRY_DELAY = 3000;
  public static final String DEFAULT_VIDEO_URL_EXTRA = "data_url";
  /**
   * Keys that start with one of these prefixes are also copied into a header group, with the
   * prefix removed to form the header name.
   */
  public static final String KEY_SPECIALHEAD = "sphead-";
  public static final String KEY_SPECIALTOKENHEAD = "sptknhead-";
  public static final String KEY_PLAYERHEAD = "plhead-";
  public static final String RTMP_RAW = "$rtmp-raw=";
  public static final String JS_DOWNLOAD_URL = "jsdowndurl";
  public static final String ADMOB_AD_TYPE = "adm-typ";
  public static final String ADMOB_BANNER_AD_POSITION = "adm-pos";
  public static final String ADMOB_AD_REWARDED_DELAY = "adm-rwd-dly";
  public static final String ADMOB_AD_BANNER_DELAY = "adm-ban-dly";
  /**
   * for mmshe urls
   */
  public static final String MMSHE_SNIP = "snip";
  public static final String MMSHE_JKIP = "jkip";
  public static final String MMSHE_KEY = "key";
  public static final String MMSHE_LOAD_BALANCER = "loadbl";
  public static final String MMSHE_ID = "id";
  public static final String MMSHE_PREFIX_IP = "prefixip";
  /**
   * for normal mmsc urls
   */
  public static final String TOKEN_URL_SERACH_STRING = "tknsrch"; //searchstring
  public static final String TOKEN_URL_END = "tknend"; //tokenend
  public static final String BASE64_URL_START = "bsstart"; //urlstart
  public static final String TOKEN_URL_START = "tknstart"; //tokenstart
  public static final String IS_LINK_BASE64_ENCODED = "bslink";// islinkbase64encoded
  public static final String IS_TOKEN_BASE64_ENCODED =  "bstoken";// istokenbase64encoded
  public static final String IS_REPLACE_EMPTY_STRING =  "trim";//particularlyused for mmsc
  public static final String BASE64_URL_END =  "bsend";//urlend
  public static final String IS_TOKEN_RESPONSE_BASE64_ENCODED =  "tknresponseencod";
  /**
   * for request header values, <value> in quotes
   */
  public static final String TIME = "time";  //<epoch time in secs>
  public static final String DELAY = "delay"; //<integer in secs>
  public static final String SEARCH_TERM_FOR_URL = "searchtermforurl"; //<string to match part of url>
  public static final String PLAYINGINDEX = "playingindex";//<integer>
  /**
   * for request header values, do not put <value> in quotes
   */
  public static final String REFFERER = "refferer";
  public static final String REFERER_HEADER = "Referer";
  public static final String TOKEN = "token";
  public static final String USERAGENT = "user-agent";
  public static final String USER_AGENT_HEADER = "User-Agent";//for mmsc
  public static final String ORIGIN = "origin";
  public static final String IF_NONE_MATCH = "If-None-Match";
  public static final String X_FORWARDED_FOR = "x-forwarded-for";
  public static final String X_FORWARDED_FOR_HEADER = "X-Forwarded-For";
  public static final String ACCEPT = "Accept";
  public static final String TOKEN_URL = "tokenurl";
  public static final String TOKEN_REFERER_URL = "tokenrefurl";
  public static final String TOKEN_START = "tknrspstart"; //token start point
  public static final String TOKEN_END = "tknrspend"; //token end point
  public static final String RAW = "raw";
  public static final String MMSHE_IP = "ip";
  public static final String MMSHE_REMOVE = "remove";
  public static final String MMSHE_PK_KEY = "pkkey";
  public static final String MMSHE_APPSTRING = "appstr";
  public static final String JS_FUNCTION_END = "jsfuctionend";
  public static final String JS_FUNCTION_START = "jsfuctionstart";
  public static final String JS_REPLACE_WEB_KEY = "jsrlwebkey";
  /**
   * A segment "mmshead-A=<Base64>" stores the decoded text under the name A. A later segment whose
   * whole value is A receives that decoded text instead.
   */
  private static final String KEY_DYNAMIC_VALUE = "mmshead-";
  /**
   * key of the header currently being parsed
   */
	private static String headerKey;

  /**
   * Everything after "$rtmp-raw=" is kept as one unparsed value, so it may itself contain
   * "$http-". It is stored under the marker string as its key, while the text before it is parsed
   * normally. Returns null when the marker is absent.
   */
  public static DecodedUrlInfo getUrlMMSHE(String inUrl) {
    DecodedUrlInfo decodedData = null;
    int indexOfRtmpRaw = inUrl.indexOf(RTMP_RAW);
    if (indexOfRtmpRaw > -1) {
      String rtmpRaw = inUrl.substring(indexOfRtmpRaw + RTMP_RAW.length());
      decodedData = getUrlInfoForMMSCA(inUrl.substring(0, indexOfRtmpRaw));
      decodedData.putKeyValue(RTMP_RAW, rtmpRaw);
    }
    return decodedData;
  }

  public static DecodedUrlInfo getUrlInfoForMMSCA(String inUrl) {
    inUrl = inUrl.replace("httphost://", "");
    String[] splitString = inUrl.split("\\$http-");
    HashMap<String, String> allKeyValues = new HashMap<String, String>();
    HashMap<String, String> specialHeaders = new HashMap<String, String>();
    HashMap<String, String> specialTknHeaders = new HashMap<String, String>();
    HashMap<String, String> dynamicKeyValues = new HashMap<>();
    Bundle playerHeaders = null;
    if (splitString != null) {
      for (String keyValue : splitString) {
        // The split is made at the first "=", so a value may contain "=". For example,
        // "token=ab==" gives key "token" and value "ab==".
        int middleIndex = keyValue.indexOf("=");
        if (middleIndex > -1) {
          String key = keyValue.substring(0, middleIndex);
          String value = keyValue.substring(middleIndex + 1);
          if (key == null || value == null || TextUtils.isEmpty(key.trim())) {
            continue;
          }
          try {
            // Only "mmshead-" entries that appear earlier in the link can be referenced, because
            // this map fills in link order.
            if (dynamicKeyValues.containsKey(value)) {
              value = dynamicKeyValues.get(value);
            }
          } catch (Exception e) {
          }
          // Every pair, prefixed or not, is kept under its full key, and a repeated key keeps the
          // last value.
          allKeyValues.put(key, value);
          if (key.startsWith(KEY_SPECIALHEAD)) {
            specialHeaders.put(key.replace(KEY_SPECIALHEAD, ""), value);
          } else if(key.startsWith(KEY_SPECIALTOKENHEAD)){
            // Only the token User-Agent goes through getProperUserAgent. The request-header one is
            // built in getHeaderMap through getUserAgent.
            headerKey = key.replace(KEY_SPECIALTOKENHEAD, "");
            if(headerKey.equalsIgnoreCase(USER_AGENT_HEADER)){
              value = UserAgentUtils.getProperUserAgent(value);
            }
            specialTknHeaders.put(headerKey, value);
          } else if(key.startsWith(KEY_PLAYERHEAD)){
            if(playerHeaders == null){
              playerHeaders = new Bundle();
            }
            headerKey = key.replace(KEY_PLAYERHEAD, "");
            // "url" and "ref" are replaced by the "raw" and "refferer" values seen so far. Those
            // keys must come earlier in the link, or null is stored.
            if(headerKey.equalsIgnoreCase(REFERER_HEADER)){
              if(value.equalsIgnoreCase("url")){
                value = allKeyValues.get(RAW);
              }else if(value.equalsIgnoreCase("ref")){
                value = allKeyValues.get(REFFERER);
              }
            }
            playerHeaders.putString(headerKey, value);
          } else if (key.startsWith(KEY_DYNAMIC_VALUE)) {
            try {
              dynamicKeyValues.put(key.replace(KEY_DYNAMIC_VALUE, ""), NetLinkUtils.decodeDynamicValue(value));
            } catch (Exception e) {
            }
          }
        }
      }
    }
    // The request headers are built after the loop, so they see the final value of every key.
    return new DecodedUrlInfo(allKeyValues, getHeaderMap(allKeyValues, specialHeaders), specialTknHeaders, playerHeaders);
  }

  /**
   * Builds the request headers from the well-known keys. The lower-case "user-agent" key wins over
   * "User-Agent". A user agent of "0" leaves the header out entirely, and a missing or empty one
   * gets a fixed desktop browser string. The special headers are added last, so "sphead-Referer"
   * overrides "refferer".
   */
  public static HashMap<String, String> getHeaderMap(HashMap<String, String> allKeyValues, HashMap<String, String> inSpecialHeaders) {
    HashMap<String, String> headerMap = new HashMap<>();
    String httprefrer = allKeyValues.get(REFFERER);
    String userAgentStr = allKeyValues.get(USERAGENT);
    if(userAgentStr == null) {
      userAgentStr = allKeyValues.get(USER_AGENT_HEADER);
    }
    String xForwardFor = allKeyValues.get(X_FORWARDED_FOR);
    String origin = allKeyValues.get(ORIGIN);
    String ifNoneMatch = allKeyValues.get(IF_NONE_MATCH);
    String Accept = allKeyValues.get(ACCEPT);

    if (httprefrer != null && !TextUtils.isEmpty(httprefrer)) {
      headerMap.put(REFERER_HEADER, httprefrer);
    }
    if (userAgentStr != null && !TextUtils.isEmpty(userAgentStr)) {
      if (!userAgentStr.equalsIgnoreCase("0")) {
        headerMap.put(USER_AGENT_HEADER, UserAgentUtils.getUserAgent(userAgentStr));
      }
    } else {
      headerMap.put(USER_AGENT_HEADER, "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0");
    }

    if (xForwardFor != null && !TextUtils.isEmpty(xForwardFor)) {
      headerMap.put(X_FORWARDED_FOR_HEADER, xForwardFor);
    }
    if (origin != null && !TextUtils.isEmpty(origin)) {
      headerMap.put(ORIGIN, origin);
    }
    if (ifNoneMatch != null && !TextUtils.isEmpty(ifNoneMatch)) {
      headerMap.put(IF_NONE_MATCH, ifNoneMatch);
    }
    if (Accept != null && !TextUtils.isEmpty(Accept)) {
      headerMap.put(ACCEPT, Accept);
    }
    if (inSpecialHeaders != null && !inSpecialHeaders.isEmpty()) {
      headerMap.putAll(inSpecialHeaders);
    }
    return headerMap;
  }

  /**
   * Trims before parsing. Null, blank or non-numeric input gives the default, so " 7 " gives 7 and
   * "7.5" gives the default.
   */
  public static int getNoOfTimesInteger(String playingindex, int defaultValue){
    int noOfTimesVideoShouldBePlayed;
    if(playingindex == null){
      noOfTimesVideoShouldBePlayed = defaultValue;
    }else{
      try{
        noOfTimesVideoShouldBePlayed = Integer.parseInt(playingindex.trim());
      }catch (Exception e){
        noOfTimesVideoShouldBePlayed = defaultValue;
      }
    }
    return noOfTimesVideoShouldBePlayed;
  }

  /**
   * Same rules as getNoOfTimesInteger, but parsed as a long.
   */
  public static long getNoOfTimesLong(String playingindex, long defaultValue){
    long noOfTimesVideoShouldBePlayed;
    if(playingindex == null){
      noOfTimesVideoShouldBePlayed = defaultValue;
    }else{
      try{
        noOfTimesVideoShouldBePlayed = Long.parseLong(playingindex.trim());
      }catch (Exception e){
        noOfTimesVideoShouldBePlayed = defaultValue;
      }
    }
    return noOfTimesVideoShouldBePlayed;
  }

  /**
   * Returns the text strictly between the first start delimiter and the next end delimiter after
   * it, decoded when asked. For example, with data a="xyz"; and start a=" and end ";, the start is
   * found at 0, the end at 6, and the result is "xyz".
   */
  public static String getLinkEmbededBetween(String webDataCopy, String base64UrlStart, String base64UrlEnd, boolean isBase64Encoded) {
    int base64UrlStartIndex = webDataCopy.indexOf(base64UrlStart);
    if(base64UrlStartIndex > -1) {
      // The end is looked for after the whole start delimiter, which may itself hold the end.
      int base64UrlEndIndex = webDataCopy.indexOf(base64UrlEnd, base64UrlStartIndex + base64UrlStart.length());
      // The end search begins after the start delimiter, so this check only rejects a missing end
      // (-1).
      if(base64UrlEndIndex > base64UrlStartIndex){
        String s = webDataCopy.substring(base64UrlStartIndex + base64UrlStart.length(), base64UrlEndIndex);
        if(s != null) {
          // A decoding failure returns null, not the raw text.
          if(isBase64Encoded) {
            s = getBase64DecodedUrl(s);
          }
          return s;
        }
      }
    }
    return null;
  }

  /**
   * "0" changes the result to false and "1" to true. Any other value keeps the default.
   */
  public static boolean parseBoolean(String value, boolean defaultValue) {
    boolean result = defaultValue;
    if(value != null && value.equalsIgnoreCase("0")) {
      result = false;
    } else if(value != null && value.equalsIgnoreCase("1")) {
      result = true;
    }
    return result;
  }

  /**
   * Whitespace-only values are kept as given; only null or empty values fall back to the default.
   */
  public static String parseString(String value, String defaultValue) {
    return value == null || TextUtils.isEmpty(value) ? defaultValue : value;
  }

  /**
   * Decodes with Base64.DEFAULT and reads the bytes as UTF-8. Any exception during decoding gives
   * null.
   */
  public static String getBase64DecodedUrl(String inBase64EncodedString){
    String urlParsedFromBase64 = null;
    try {
      urlParsedFromBase64 = new String(Base64.decode(inBase64EncodedString, Base64.DEFAULT), "UTF-8");
    } catch (Exception e) {
    }
    return urlParsedFromBase64;
  }

  public static String getBaseUrl(String value) {
    if(value != null) {
      int lastIndex = value.lastIndexOf("/");
      if(lastIndex > -1)
      return  value.substring(0,  lastIndex + 1);
    }
    return null;
  }

  /**
   * The message depends on whether Utility.isOnline reports a connection. It uses the application
   * context, so it needs no Activity.
   */
  public static void showError() {
    if(Utility.isOnline()) {
      Toast.makeText(HDVideoPlayerApplication.getContext(), "Sorry, this video cannot be played. Please try other link", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(HDVideoPlayerApplication.getContext(), "NO Network. Please check your network", Toast.LENGTH_SHORT).show();
    }
  }
}
