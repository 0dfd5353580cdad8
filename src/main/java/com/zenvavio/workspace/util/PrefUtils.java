package com.zenvavio.workspace.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings reader: each value comes from the default SharedPreferences, or the default
 * given when the key is not set.
 */
public class PrefUtils {
	public static boolean get(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static int get(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static String get(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}
}
