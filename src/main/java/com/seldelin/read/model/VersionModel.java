/*
 * Plain holder of the server's version reply; it extends no ORM base, so no table is made for it.
 */
package com.seldelin.read.model;

/**
 * The newest version the server offers (parsed with fastjson).
 */
public class VersionModel {
    public int versionCode;
    public int isupdate;
    public String appname;
    public String description;
    public String loadUrl;
    public String forceUpdates;

    public VersionModel() {
    }
}
