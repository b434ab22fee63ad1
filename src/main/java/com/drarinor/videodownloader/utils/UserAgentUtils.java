package com.drarinor.videodownloader.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * User-Agent values for link requests. A link names a User-Agent either in full or by one of the
 * short names below.
 */
public class UserAgentUtils {
    public static final String DESKTOP = "desktop";
    public static final String ANDROID = "android";
    public static final String IPHONE = "iphone";
    /**
     * This device's own HTTP agent.
     */
    public static final String DEVICE = "device";

    private static final HashMap<String, String> USER_AGENTS = new HashMap<>();

    static {
        USER_AGENTS.put(DESKTOP, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
        USER_AGENTS.put(ANDROID, "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36");
        USER_AGENTS.put(IPHONE, "Mozilla/5.0 (iPhone; CPU iPhone OS 14_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/14.1.1 Mobile/15E148 Safari/604.1");
    }

    /**
     * The full User-Agent for a short name, e.g. "desktop"; any other value is a User-Agent
     * already and is returned as it is.
     */
    public static String getUserAgent(String inUserAgent) {
        if (DEVICE.equalsIgnoreCase(inUserAgent.trim())) {
            return System.getProperty("http.agent");
        }
        String userAgent = USER_AGENTS.get(inUserAgent.trim().toLowerCase(Locale.ENGLISH));
        return userAgent != null ? userAgent : inUserAgent;
    }

    /**
     * Like getUserAgent, but an empty value gives this device's own HTTP agent, so a token request
     * always sends one.
     */
    public static String getProperUserAgent(String inUserAgent) {
        if (TextUtils.isEmpty(inUserAgent)) {
            return System.getProperty("http.agent");
        }
        return getUserAgent(inUserAgent);
    }
}
