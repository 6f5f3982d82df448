/*
 * Shows short-duration toasts built from either ready text or a string resource id.
 */
package com.jalnotia.speakchinese.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class UtilToast {

	public static void showMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * resId must name a string resource that the given context can resolve.
	 */
	public static void showMessage(int resId, Context context) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
