/*
 * Holds the client's settings in one lazily created shared instance; clientVersion is static, and
 * the rest are fields that other code reads and sets.
 */
package com.welmerex.gaea.client.common;

/** The client's settings. */
public class AppConfig {
    private static AppConfig instance;
    public static String clientVersion = "1.0";
    public String fileKey = "";
    public int titleBarHeight = 0;
    public boolean showTitleBar;
    public String weiboAppKey = "";
    public String weiboRedirectUrl = "";

    /**
     * Synchronized, so two threads asking first still get the same instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
