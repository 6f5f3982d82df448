package com.jalnotia.speakchinese.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * View, device and intent helpers shared by the screens.
 */
public class UtilFunction {

	/**
	 * Returns the text unchanged: the shipped database holds plain text.
	 */
	public static String decryption(String text, int key) {
		return text;
	}

	/**
	 * Returns the text unchanged: nothing is encoded.
	 */
	public static String encryption_(String text, int key) {
		return text;
	}

	public static void fadein(Activity activity, int viewId, long ms) {
		fadeInView(activity.findViewById(viewId), ms);
	}

	/**
	 * Animates the alpha from 0 to 1; the view's visibility is left as it is.
	 */
	public static void fadeInView(View view, long ms) {
		if (view == null) {
			return;
		}
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(ms);
		view.startAnimation(animation);
	}

	/**
	 * The given fraction of the screen width, in pixels.
	 */
	public static int getSreenWidth(Activity activity, double fraction) {
		return (int) (activity.getResources().getDisplayMetrics().widthPixels * fraction);
	}

	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isAppInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The store app's page for the package, else its web page.
	 */
	public static void gotoAppMarket(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	public static void sendFeedback(Activity activity, String subject, String email) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void share(Activity activity, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	/**
	 * The toolbar's translator: empty text from Chinese into the language in use.
	 */
	public static void startComboTranslate(Activity activity) {
		Util.translate(activity, "", Def.LANG_CODE_LEARNING);
	}
}
