/*
 * Sends info messages to the Android log under tag Y3, optionally prefixed with a class's simple
 * name, only when Config.Y_DEBUG is true.
 */
package com.netease.y3;

import android.util.Log;

public class Debug {
    public static final String TAG = "Y3";

    public static void i(String info) {
        if (Config.Y_DEBUG) {
            Log.i(TAG, info);
        }
    }

    public static void i(Class<?> c, String info) {
        if (Config.Y_DEBUG) {
            String name = c.getSimpleName();
            Log.i(TAG, name + " : " + info);
        }
    }
}
