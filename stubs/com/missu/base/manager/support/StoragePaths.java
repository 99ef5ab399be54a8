/*
 * Stand-in for the base library's storage folders (com.missu.base): where books and caches live,
 * set by the application at start.
 */
package com.missu.base.manager.support;

public class StoragePaths {
    public static String rootPath = "";
    public static String bookPath = "";
    public static String epubPath = "";
    public static String chmPath = "";
    public static String collectPath = "";
    public static String cachePath = "";
}
