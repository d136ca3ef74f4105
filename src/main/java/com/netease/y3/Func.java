package com.netease.y3;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * Small helpers shared by the app: settings stored in the default SharedPreferences, which
 * Y3Application.updateSettings reads, and the state of the external storage.
 */
public class Func {

	public static void saveState(Context context, String key, int value) {
		// commit writes to disk before returning, so the value is kept even if the process ends
		// right after.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static void saveState(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Media mounted read-only still count as readable, unlike in isExternalStorageWritable.
	 */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
}
