package com.jalnotia.speakchinese.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import java.io.File;

/**
 * Helpers shared by the screens: status bar, database location, translation and reminders.
 */
public class Util {
	private static final int REQUEST_ALARM_LEARN_DAILY = 1;
	private static final int REQUEST_ALARM_LEARN_WORD_FAV = 2;

	/**
	 * Colours the status bar with the colour resource; 0 leaves it as it is.
	 */
	public static void changeSystemStatusBar(int colorRes, Activity activity) {
		if (colorRes == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
	}

	/**
	 * Path of the copied content database, or null when it is not in storage.
	 */
	public static String getDatabaseCommunicatePath(Context context) {
		File file = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_DATA_FOLDER,
				Def.SDCARD_DB_COMMUNICATE_NEW);
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * Always the same String object: ReadDB locks on it.
	 */
	public static String getDatabaseName() {
		return Def.SDCARD_DB_COMMUNICATE_NEW;
	}

	/**
	 * Returns the text unchanged: the shipped database holds plain text.
	 */
	public static String decryption(String text, int key) {
		return text;
	}

	/**
	 * Opens a translator for text from fromLanguage into the language in use, or a translate web
	 * page when no app takes the request.
	 */
	public static void translate(Activity activity, String text, String fromLanguage) {
		String toLanguage = UtilLanguage.getLanguageCode(activity);
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			intent = new Intent(Intent.ACTION_TRANSLATE);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Def.EXTRA_WORD_TRANSLATE, text);
		intent.putExtra(Def.EXTRA_FROM_TRANSLATE, fromLanguage);
		intent.putExtra(Def.EXTRA_TO_TRANSLATE, toLanguage);
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			// The web page gets the same extras.
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://translate.google.com/?sl=" + fromLanguage
					+ "&tl=" + toLanguage + "&text=" + Uri.encode(text)));
			web.putExtras(intent);
			intent = web;
		}
		activity.startActivity(intent);
	}

	/**
	 * Reminds to learn every given number of days.
	 */
	public static void setAlarmLearnDaily(Context context, int days) {
		setAlarm(context, ReminderReceiver.ACTION_LEARN_DAILY, REQUEST_ALARM_LEARN_DAILY, AlarmManager.INTERVAL_DAY * days);
	}

	/**
	 * Reminds of one favourite phrase every day.
	 */
	public static void setAlarmLearnWordFav(Context context) {
		setAlarm(context, ReminderReceiver.ACTION_LEARN_WORD_FAV, REQUEST_ALARM_LEARN_WORD_FAV, AlarmManager.INTERVAL_DAY);
	}

	/**
	 * The fixed request code makes a new schedule replace the old one.
	 */
	private static void setAlarm(Context context, String action, int requestCode, long interval) {
		Intent intent = new Intent(context, ReminderReceiver.class);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
				pendingIntent);
	}
}
