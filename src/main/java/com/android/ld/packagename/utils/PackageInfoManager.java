package com.android.ld.packagename.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Message;

import com.android.ld.packagename.bean.AppInfo;
import com.android.ld.packagename.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * use this method to load all install package's details
 */
public class PackageInfoManager {
    //find all install apps
    public static final int FILTER_ALL_APP = 0;
    //find system apps
    public static final int FILTER_SYSTEM_APP = 1;
    //find third apps
    public static final int FILTER_THIRD_APP = 2;
    //save activity（key--package，value--activity）
    private static Map<String, String> mActivityName = new HashMap<>();

    /**
     * Lock for the one-time fill of mAppInfoList and mActivityName.
     */
    private static final Object KEY = new Object();
    private static List<AppInfo> mAppInfoList = new ArrayList<AppInfo>();


    /**
     * Loads on a new thread and delivers through mHandler, so context must be a MainActivity or
     * the cast at the end fails. A flag outside the FILTER values delivers an empty list.
     */
    public static void getAppInfo (final Context context, final int flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // only one thread may fill the shared cache
                synchronized (KEY) {
                    // The cache is built only while empty, and later calls reuse it. Apps
                    // installed or removed afterwards do not appear. If the query yields no
                    // packages, every call queries again.
                    if (mAppInfoList.size() == 0) {
                        //initial
                        //just query activity and store it
                        Intent intent = new Intent(Intent.ACTION_MAIN, null);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        PackageManager pm = context.getPackageManager();
                        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
                        for (int i = 0; i < resolveInfos.size(); i++) {
                            // Keyed by package, so a package with several launcher activities
                            // keeps the last one returned.
                            mActivityName.put(resolveInfos.get(i).activityInfo.packageName,
                                    resolveInfos.get(i).activityInfo.name);
                        }
                        //save activity end

                        List<PackageInfo> allPackages = context.getPackageManager()
                                .getInstalledPackages(0);

                        for (int i = 0; i < allPackages.size(); i++) {
                            PackageInfo info = allPackages.get(i);
                            AppInfo appInfo = new AppInfo();
                            //get install package details then use javabean to store
                            appInfo.setAppIcon(info.applicationInfo.loadIcon(context.getPackageManager()));
                            appInfo.setAppName(info.applicationInfo.loadLabel(context.getPackageManager()).toString());
                            appInfo.setAppPackageName(info.packageName);
                            appInfo.setAppVersionName(info.versionName);
                            appInfo.setFlag(info.applicationInfo.flags);
                            // Null for packages without a launcher activity, which makes the
                            // adapter hide the activity line.
                            appInfo.setActivityName(mActivityName.get(info.packageName));

                            mAppInfoList.add(appInfo);
                        }
                    }
                }

                // Filtering runs after the lock is released, once this thread has seen the cache
                // filled.
                List<AppInfo> returnList = new ArrayList<>();
                switch (flag) {
                    case FILTER_ALL_APP:
                        // Hands out the shared cache itself, so the adapter then holds the same
                        // list object.
                        returnList = mAppInfoList;
                        break;
                    case FILTER_SYSTEM_APP:
                        for (AppInfo info : mAppInfoList) {
                            // A set FLAG_SYSTEM bit marks a system app. FILTER_THIRD_APP takes the
                            // rest, so the two filters split the cache with no overlap.
                            if ((info.getFlag() & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                returnList.add(info);
                            }
                        }
                        break;
                    case FILTER_THIRD_APP:
                        for (AppInfo info : mAppInfoList) {
                            if ((info.getFlag() & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                returnList.add(info);
                            }
                        }
                        break;
                    default:
                        break;
                }
                    // The list travels in obj and its filter in what; handleMessage casts the list
                    // back to List<AppInfo>.
                    Message message = new Message();
                    message.what = flag;
                    message.obj = returnList;
                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.mHandler.sendMessage(message);
            }
        }).start();
    }

}
