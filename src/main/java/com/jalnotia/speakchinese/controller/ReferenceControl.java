/*
 * Reads and writes small counters and flags in the private SharedPreferences file "speakchinese",
 * which is the same file UtilLanguage keeps its language code in. Each setter uses apply(), so
 * later reads see the new value at once while the disk write happens in the background.
 */
package com.jalnotia.speakchinese.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the SharedPreferences file "speakchinese".
 */
public class ReferenceControl {
	private static final String PREFS_NAME = "speakchinese";
	private static final String KEY_NUM_ADS_APP = "KEY_NUM_ADS_APP";
	private static final String KEY_RATED_APP = "KEY_RATED_APP";
	private static final String KEY_SPEAKER_ERROR = "KEY_SPEAKER_ERROR";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 0 when the key was never set.
	 */
	public static int getIntValue(Context context, String key) {
		return getPrefs(context).getInt(key, 0);
	}

	/**
	 * Any key is accepted; AdmodJalnotiaAppActivity passes an app package name, so such per-app
	 * counters share the file with the fixed KEY_ names.
	 */
	public static void setIntValue(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).apply();
	}

	public static int getNumAdsApp(Context context) {
		return getIntValue(context, KEY_NUM_ADS_APP);
	}

	public static void setNumAdsApp(Context context, int num) {
		setIntValue(context, KEY_NUM_ADS_APP, num);
	}

	/**
	 * false until setRatedApp stores otherwise.
	 */
	public static boolean isRatedApp(Context context) {
		return getPrefs(context).getBoolean(KEY_RATED_APP, false);
	}

	public static void setRatedApp(Context context, boolean rated) {
		getPrefs(context).edit().putBoolean(KEY_RATED_APP, rated).apply();
	}

	public static boolean isSpeakerError(Context context) {
		return getPrefs(context).getBoolean(KEY_SPEAKER_ERROR, false);
	}

	public static void setSpeakerError(Context context, boolean error) {
		getPrefs(context).edit().putBoolean(KEY_SPEAKER_ERROR, error).apply();
	}
}
