/*
 * Reads the app's own version name and version code from the package manager for this context's
 * package. On NameNotFoundException, each helper prints the trace and returns "" or 0 instead of
 * throwing, so callers never get null.
 */
package com.example.zijieyang.mymusicapp;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

//应用入口，提供版本信息
public class MyApp extends Application {

    //版本名
    public static String packageVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    //版本号
    public static int packageCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
