/*
 * Receives the reminder broadcasts and posts a notification for each of the two actions, ignoring
 * any other action. The daily one opens SplashActivity. The favourite one reads the remind entries
 * from BookMarkDB, picks one at random and shows its title and translation, opening HomeActivity
 * with that entry's position. Each kind has its own notification id, so both can show at once and
 * a new one replaces the old one of its kind.
 */
package com.jalnotia.speakchinese.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalnotia.speakchinese.HomeActivity;
import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.SplashActivity;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import java.util.ArrayList;

/**
 * Turns the two reminder alarms set by Util into notifications: the daily "time to learn" one and
 * one favourite phrase to review.
 */
public class ReminderReceiver extends BroadcastReceiver {
	public static final String ACTION_LEARN_DAILY = "com.jalnotia.speakchinese.ACTION_LEARN_DAILY";
	public static final String ACTION_LEARN_WORD_FAV = "com.jalnotia.speakchinese.ACTION_LEARN_WORD_FAV";
	public static final String CHANNEL_ID = "reminder";
	public static final int NOTIFICATION_ID_LEARN_DAILY = 1;
	public static final int NOTIFICATION_ID_LEARN_WORD_FAV = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_LEARN_DAILY.equals(action)) {
			Intent open = new Intent(context, SplashActivity.class);
			notify(context, NOTIFICATION_ID_LEARN_DAILY, context.getString(R.string.reminder_learn_title),
					context.getString(R.string.reminder_learn_text), open);
		} else if (ACTION_LEARN_WORD_FAV.equals(action)) {
			BookMarkDB db = new BookMarkDB(context);
			ArrayList<GeneralEntry> entries = db.getAllRemindEntry();
			db.closeDatabase();
			// Also needed by the pick below: with no entries, random(0, -1) would call nextInt(0),
			// which throws.
			if (entries.size() == 0) {
				return;
			}
			// Both bounds are included, so 3 entries give 0, 1 or 2.
			int pos = UtilRandom.random(0, entries.size() - 1);
			GeneralEntry entry = entries.get(pos);
			// HomeActivity opens the favourites at this position of the same list.
			Intent open = new Intent(context, HomeActivity.class);
			open.putExtra(DefMessage.EXTRA_PHRASE_ENTRY_POS, pos);
			notify(context, NOTIFICATION_ID_LEARN_WORD_FAV, entry.getTitle(), entry.getTranslate(), open);
		}
	}

	private void notify(Context context, int id, String title, String text, Intent open) {
		// A receiver has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The notification id doubles as the request code, which keeps the two kinds apart.
		// FLAG_UPDATE_CURRENT puts the newest position extra into an existing pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second one.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
