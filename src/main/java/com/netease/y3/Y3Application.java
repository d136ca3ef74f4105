/*
 * Loads app-wide settings into static fields that other classes read: screen density, database
 * file name and version, app version code, first-launch flag and auto-update flag. updateSettings
 * must run before those fields are read; until then they hold the defaults declared here.
 * DataReader builds its helper from DB_FILE and DB_VERSION, and the welcome screen branches on
 * APP_AUTO_UPDATE.
 */
package com.netease.y3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

public class Y3Application extends Application {
    public static int APP_AUTO_UPDATE = 1;
    public static String DB_FILE = null;
    public static int DB_VERSION = 0;
    public static int APP_VERSION = 0;
    public static int APP_INIT = 0;
    public static float DEVICE_DENSITY = 1.0f;

    public static void updateSettings(Context context) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            DEVICE_DENSITY = metrics.density;
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        DB_FILE = sharedPref.getString(Config.KEY_DB_FILE, null);

        // A missing key gives 3 without writing anything; a stored value below 3 is raised to 3
        // and written back.
        DB_VERSION = sharedPref.getInt(Config.KEY_DB_VERSION, 3);
        if (DB_VERSION < 3) {
            DB_VERSION = 3;
            Func.saveState(context, Config.KEY_DB_VERSION, DB_VERSION);
        }

        // APP 版本号
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            APP_VERSION = packageInfo.versionCode;
            // A version code of zero or less is treated as 1.
            if (APP_VERSION <= 0) {
                APP_VERSION = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // APP是否第一次启动
        APP_INIT = sharedPref.getInt(Config.KEY_INIT, 0);
        // APP是否自动更新数据库
        APP_AUTO_UPDATE = sharedPref.getInt(Config.KEY_AUTO_UPDATE, 1);

        Debug.i(Y3Application.class, "Y3Application updateSettings.\n DB_FILE=" + DB_FILE + "\n DB_VERSION=" + DB_VERSION + "\n APP_VERSION=" + APP_VERSION + "\n APP_INIT=" + APP_INIT + "\n APP_AUTO_UPDATE="
                + APP_AUTO_UPDATE);
    }

}
