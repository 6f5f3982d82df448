/*
 * Checks the two daily reminders: HomeActivity schedules them on AlarmManager, and their intents
 * target ReminderReceiver, which posts a notification. Robolectric records alarms and
 * notifications, so fire finds each alarm whose saved intent carries a given action and hands that
 * intent straight to a new receiver. addFavourite stores a reminder bookmark in BookMarkDB, so the
 * word reminder has something to show.
 */
package com.jalnotia.speakchinese;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.speakchinese.adapter.PhraseAdapter;
import com.jalnotia.speakchinese.common.ReminderReceiver;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Delivers the scheduled alarm with this action as the system would. */
	private void fire(String action) {
		for (ScheduledAlarm alarm : alarms()) {
			// Each PendingIntent's saved intent shows which action the alarm would deliver; only
			// the matching ones are passed on.
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (action.equals(intent.getAction())) {
				new ReminderReceiver().onReceive(app, intent);
			}
		}
	}

	private void addFavourite(int id, String title, String translate) {
		GeneralEntry entry = new GeneralEntry();
		entry.setId(id);
		entry.setCatId(1);
		entry.setTitle(title);
		entry.setTranslate(translate);
		entry.setMp3(id + ".mp3");
		entry.setRemind(true);
		BookMarkDB db = new BookMarkDB(app);
		db.addBookmarkEntry(entry);
		db.closeDatabase();
	}

	@Test
	public void homeSchedulesBothRemindersOnce() {
		AppDriver.launchHome();
		assertEquals(2, alarms().size());
		for (ScheduledAlarm alarm : alarms()) {
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			assertEquals(ReminderReceiver.class.getName(),
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		// A second HomeActivity launch must not add alarms, so the count stays at two.
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(2, alarms().size());
	}

	@Test
	public void wordAlarmShowsAFavouriteThatOpensFavouritesAtIt() {
		addFavourite(1, "你好！", "Hello!");
		addFavourite(6, "再见！", "Goodbye!");
		// Indexed by the position that the notification's open intent carries, so entry 0 is id 6
		// and entry 1 is id 1. Whichever phrase the alarm picks, the title and the text must match
		// its row.
		String[][] favourites = { { "再见！", "Goodbye!" }, { "你好！", "Hello!" } };
		AppDriver.launchHome();
		fire(ReminderReceiver.ACTION_LEARN_WORD_FAV);

		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		int pos = open.getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1);
		assertEquals(favourites[pos][0], notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(favourites[pos][1], notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());

		// Launching HomeActivity with the notification's intent must open favourites with that
		// position marked as the reminder, its phrase shown in red and the toolbar titled with the
		// favourite string.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
		ListView list = home.findViewById(R.id.list_fav);
		PhraseAdapter adapter = (PhraseAdapter) AppDriver.waitFor(list::getAdapter);
		AppDriver.waitFor(() -> adapter.getPosReminder() == pos);
		TextView phrase = adapter.getView(pos, null, list).findViewById(R.id.tvkorean);
		assertEquals(favourites[pos][0], phrase.getText().toString());
		assertEquals(home.getColor(R.color.text_red_500_color), phrase.getCurrentTextColor());
		assertEquals(home.getString(R.string.favorite),
				((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
	}

	@Test
	public void wordAlarmWithoutFavouritesPostsNothing() {
		AppDriver.launchHome();
		// With no reminder bookmarks, the word alarm posts nothing.
		fire(ReminderReceiver.ACTION_LEARN_WORD_FAV);
		assertEquals(0, notifications().size());
	}

	@Test
	public void dailyAlarmPostsTheLearnNotification() {
		AppDriver.launchHome();
		fire(ReminderReceiver.ACTION_LEARN_DAILY);
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals(app.getString(R.string.reminder_learn_title),
				notification.extras.getString(Notification.EXTRA_TITLE));
		// The daily reminder opens the app at SplashActivity, not at HomeActivity.
		assertEquals(SplashActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
