/*
 * Plain mutable holder: each field stays null until its setter runs, and each getter returns
 * whatever was last set, without checks.
 */
package com.prilavel.common;

import android.graphics.drawable.Drawable;

/**
 * An installed app as listed by AppInfoProvider: icon, label and package name.
 */
public class AppInfo {
    private Drawable icon;
    private String name;
    private String packname;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }
}
