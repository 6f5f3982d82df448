/*
 * Drives the app under Robolectric to check its list of other apps. launch builds a SQLite file
 * holding the given packages, hands its bytes to AppDriver under the database path, starts
 * HomeActivity and waits until the static DefJalnotiaApp.appList has one entry per package. The
 * tests then open the more-apps screen, or open a lesson screen from the first home row with open
 * and close it with leave, which returns the house-ad or rating activity that closing started.
 * show checks that intent's target class and builds that activity, so a test can tap its buttons
 * and read the store link it starts. The static list is reset before each test and the served
 * database is emptied after it.
 */
package com.jalnotia.speakchinese.awabeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.speakchinese.AppDriver;
import com.jalnotia.speakchinese.HomeActivity;
import com.jalnotia.speakchinese.PracticePhraseActivity;
import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.RecorderActivity;
import com.jalnotia.speakchinese.TestActivity;
import com.jalnotia.speakchinese.controller.ReferenceControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

	/**
	 * launch and tearDown must use this same path, so the empty bytes served after a test replace
	 * the list that launch served.
	 */
	private static final String DB = "/jalnotia_app.db";
	private HomeActivity home;

	@Before
	public void setUp() {
		// appList is static, so without this reset a list left by an earlier test could already
		// satisfy the wait in launch before the new download has finished.
		DefJalnotiaApp.appList = new ArrayList<>();
	}

	@After
	public void tearDown() throws Exception {
		// later test classes of the same run get an unreadable database, so no app list
		AppDriver.serve(DB, new byte[0]);
	}

	private void launch(String... packages) throws Exception {
		File file = File.createTempFile("apps", ".db");
		// Only the unique temp name is wanted; the empty file is removed so that
		// openOrCreateDatabase creates the database afresh.
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE app(_id INTEGER PRIMARY KEY, package TEXT, name TEXT, description TEXT)");
		for (String pkg : packages) {
			ContentValues values = new ContentValues();
			values.put("package", pkg);
			values.put("name", "App " + pkg);
			values.put("description", "About " + pkg);
			db.insert("app", null, values);
		}
		db.close();
		AppDriver.serve(DB, Files.readAllBytes(file.toPath()));
		file.delete();
		home = AppDriver.launchHome().get();
		// Blocks until the download has filled appList, for example two entries after
		// launch("com.example.one", "com.example.two"), so the tests always read a complete list.
		AppDriver.waitFor(() -> DefJalnotiaApp.appList.size() == packages.length);
	}

	private static void drain(Activity activity) {
		// Pops every started intent recorded so far, so that leave sees only the ones the close
		// tap starts.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the button of the first lesson on the home list and follows to the screen. */
	private <T extends Activity> T open(int button, Class<T> screen) {
		AppDriver.firstCategoryRow(home).findViewById(button).performClick();
		return AppDriver.follow(home, screen);
	}

	/** Closes the screen; returns the house ad or rating screen it started, if any. */
	private static Intent leave(Activity screen) {
		drain(screen);
		screen.findViewById(R.id.img_close).performClick();
		// Skips intents for classes outside this test's package, such as a return to home, and
		// takes the first one inside it; the result is null when the close tap started none there.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getClassName().startsWith(MoreAppsTest.class.getPackage().getName())) {
				return next;
			}
		}
		return null;
	}

	private static <T extends Activity> T show(Intent intent, Class<T> type) {
		// Builds the activity from the very same intent, so any extras the app put on it reach the
		// screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void homeStartDownloadsTheAppList() throws Exception {
		launch("com.example.one", "com.example.two");
		assertEquals("com.example.one", DefJalnotiaApp.appList.get(0).getStrpackage());
		assertEquals("App com.example.two", DefJalnotiaApp.appList.get(1).getName());
		assertEquals("About com.example.two", DefJalnotiaApp.appList.get(1).getDescription());
	}

	@Test
	public void moreAppsListsTheAppsAndATapOpensTheStore() throws Exception {
		launch("com.example.one", "com.example.two", "com.example.three");
		home.findViewById(R.id.menu_app_jalnotia).performClick();
		JalnotiaAppActivity apps = AppDriver.follow(home, JalnotiaAppActivity.class);
		ListView list = apps.findViewById(R.id.list_app);
		// Row 1 exists only once the adapter has its data, so the test waits for it instead of
		// reading the list at once.
		View row = AppDriver.waitFor(() -> list.getChildAt(1));
		assertEquals("App com.example.two", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
		list.performItemClick(row, 1, list.getItemIdAtPosition(1));
		assertEquals("market://details?id=com.example.two", shadowOf(apps).getNextStartedActivity().getDataString());

		// With the static list emptied, the screen opened next has to fetch the list again; the
		// wait passes only when all three rows are back.
		DefJalnotiaApp.appList = new ArrayList<>();
		home.findViewById(R.id.menu_app_jalnotia).performClick();
		JalnotiaAppActivity reloaded = AppDriver.follow(home, JalnotiaAppActivity.class);
		AppDriver.waitFor(() -> ((ListView) reloaded.findViewById(R.id.list_app)).getCount() == 3);
	}

	@Test
	public void leavingPracticeRecorderAndTestShowsEachUninstalledAppOnce() throws Exception {
		launch("com.example.installed", "com.example.one", "com.example.two", "com.example.three");
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		// com.example.installed comes first in the list but is installed here, so the three leaves
		// below show one, two and three in turn: an installed app is skipped and each app is shown
		// once.
		shadowOf(home.getPackageManager()).installPackage(installed);

		AdmodJalnotiaAppActivity ad = show(leave(open(R.id.cb_speaking, PracticePhraseActivity.class)), AdmodJalnotiaAppActivity.class);
		assertEquals("App com.example.one", text(ad, R.id.tv_app_name));
		ad.findViewById(R.id.tv_install).performClick();
		assertEquals("market://details?id=com.example.one", shadowOf(ad).getNextStartedActivity().getDataString());
		assertTrue(ad.isFinishing());

		ad = show(leave(open(R.id.cb_recorder, RecorderActivity.class)), AdmodJalnotiaAppActivity.class);
		assertEquals("App com.example.two", text(ad, R.id.tv_app_name));
		ad.findViewById(R.id.tv_close).performClick();
		assertTrue(ad.isFinishing());

		ad = show(leave(open(R.id.item_general, TestActivity.class)), AdmodJalnotiaAppActivity.class);
		assertEquals("App com.example.three", text(ad, R.id.tv_app_name));
	}

	@Test
	public void afterMoreThanTwoHouseAdsTheRatingScreenShowsUntilRated() throws Exception {
		launch("com.example.one", "com.example.two", "com.example.three");
		// Three leaves each show a house ad; the next leave then gets the rating screen instead.
		for (int i = 0; i < 3; i++) {
			show(leave(open(R.id.cb_speaking, PracticePhraseActivity.class)), AdmodJalnotiaAppActivity.class);
		}
		RatingJalnotiaAppActivity rating = show(leave(open(R.id.cb_recorder, RecorderActivity.class)), RatingJalnotiaAppActivity.class);
		// Tapping later only closes the rating screen, so the next leave shows it again.
		rating.findViewById(R.id.tv_later).performClick();
		assertTrue(rating.isFinishing());

		rating = show(leave(open(R.id.cb_speaking, PracticePhraseActivity.class)), RatingJalnotiaAppActivity.class);
		rating.findViewById(R.id.tv_rate).performClick();
		assertEquals("market://details?id=" + home.getPackageName(), shadowOf(rating).getNextStartedActivity().getDataString());
		// Once the app has been rated, leaving shows neither a house ad nor the rating screen.
		assertNull(leave(open(R.id.item_general, TestActivity.class)));
	}

	@Test
	public void offlineLeavingShowsNothing() throws Exception {
		launch("com.example.one");
		// With no active network, leaving shows nothing and the count of house ads shown stays 0.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(leave(open(R.id.cb_speaking, PracticePhraseActivity.class)));
		assertEquals(0, ReferenceControl.getNumAdsApp(home));
	}
}
