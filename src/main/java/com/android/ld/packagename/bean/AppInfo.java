package com.android.ld.packagename.bean;

import android.graphics.drawable.Drawable;

/**
 * One installed package, as PackageInfoManager loads it and DataAdapter shows it.
 */
public class AppInfo {

    private Drawable appIcon;
    private String appName;
    private String appPackageName;
    private String appVersionName;
    // ApplicationInfo flags, tested for FLAG_SYSTEM by the filters
    private int flag;
    // launcher activity, null for a package without one
    private String activityName;

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
