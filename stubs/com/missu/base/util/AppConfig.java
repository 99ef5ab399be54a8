/*
 * Stand-in for the base library's app-info holder (com.missu.base): the one set of values about
 * the installed app and its folders, filled by the application at start.
 */
package com.missu.base.util;

public class AppConfig {
    public static String appName = "";
    public static String packageName = "";
    public static String versionName = "";
    public static int versionCode = 0;
    public static String channel = "";
    public static String userAgent = "";
    public static String imei = "";
    public static String cachePath = "";
    public static String bookPath = "";
}
