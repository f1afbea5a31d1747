package com.prilavel.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the PackageManager taken once from the given context, so every call reads the same package
 * source.
 */
public class AppInfoProvider {
        private  PackageManager packageManager;
        private  Context context;
        public AppInfoProvider(Context context){
            this.context = context;
            packageManager=context.getPackageManager();
        }
        /**
         * @return List<AppInfo>  返回类型
         * @Title: getAllApps
         * @Description: 获取手机所有的应用信息
         */
        public List<AppInfo> getAllApps() {
            List<AppInfo> apps = new ArrayList<AppInfo>();
            // Flag 0 asks for no extra package details, only what label and icon loading need;
            // system packages are included too.
            List<PackageInfo> paklist = packageManager.getInstalledPackages(0);
            for (int i = 0; i < paklist.size(); i++) {
                PackageInfo packageInfo = paklist.get(i);
                String packname=packageInfo.packageName;
                AppInfo myAppInfo = new AppInfo();
                ApplicationInfo info = packageInfo.applicationInfo;
                myAppInfo.setIcon(info.loadIcon(packageManager));
                // loadLabel falls back to the package name when no label is set, so toString here
                // gets a usable name.
                myAppInfo.setName(info.loadLabel(packageManager).toString());
                myAppInfo.setPackname(packname);
                apps.add(myAppInfo);
            }
            return apps;
        }

}
