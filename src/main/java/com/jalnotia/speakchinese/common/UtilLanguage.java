package com.jalnotia.speakchinese.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.jalnotia.speakchinese.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * The translation language in use. Its code (R.array.language_codes) is also the name of the
 * database column that holds that translation.
 */
public class UtilLanguage {
	private static final String PREFS_NAME = "speakchinese";
	private static final String KEY_LANGUAGE_CODE = "KEY_LANGUAGE_CODE";
	private static final String DEFAULT_LANGUAGE_CODE = "en";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps a stored choice; with none, takes the device language when the database carries it.
	 */
	public static void setLanguageCode(Context context) {
		if (getPrefs(context).contains(KEY_LANGUAGE_CODE)) {
			return;
		}
		String device = Locale.getDefault().getLanguage();
		if (Arrays.asList(context.getResources().getStringArray(R.array.language_codes)).contains(device)) {
			setLanguageCode(context, device);
		}
	}

	/**
	 * Keeps the user's choice.
	 */
	public static void setLanguageCode(Context context, String code) {
		getPrefs(context).edit().putString(KEY_LANGUAGE_CODE, code).apply();
	}

	public static String getLanguageCode(Context context) {
		return getPrefs(context).getString(KEY_LANGUAGE_CODE, DEFAULT_LANGUAGE_CODE);
	}

	/**
	 * The translation column name; the same as getLanguageCode.
	 */
	public static String getLangCodeForDb(Context context) {
		return getLanguageCode(context);
	}

	/**
	 * Shows the activity's resources in the language in use.
	 */
	public static void updateLanguage(Activity activity) {
		Resources resources = activity.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(new Locale(getLanguageCode(activity)));
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
