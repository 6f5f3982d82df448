/*
 * Follows the app from launch through: the database copy and the category list, the refused
 * storage permission, the category row that leads to the test screen or to the phrase list, and
 * the favourite hearts and the add-all dialog. saveCategory writes category progress before launch
 * so the home list can show it, and offline clears the active network for the tests that call it.
 * loadedList waits until a list has its adapter with the expected row count and its first rows
 * laid out. text reads a row's text and shows compares an image's drawable.
 */
package com.jalnotia.speakchinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartCopiesDatabaseAndListsLevelOneCategories() {
		// Category 2 is saved with three stars before launch, so its row must show star 3 lit and
		// star 4 dark. Category 1 has nothing saved, and its star 1 is dark.
		saveCategory(2, 3, false, -1);
		HomeActivity home = AppDriver.launchHome().get();
		assertTrue(new File(app.getExternalFilesDir(null), ".jalnotia.chineseconversation/data/chinese_conversation_v1.db").isFile());
		ListView list = loadedList(home, R.id.listcategory, 2);
		assertEquals("问候", text(list, 0, R.id.title));
		assertEquals("Greetings", text(list, 0, R.id.tv_translate));
		assertEquals("自我介绍", text(list, 1, R.id.title));
		assertEquals("Introducing yourself", text(list, 1, R.id.tv_translate));
		assertTrue(shows(list.getChildAt(0).findViewById(R.id.img_star1), R.drawable.ic_star_off));
		assertTrue(shows(list.getChildAt(1).findViewById(R.id.img_star3), R.drawable.ic_star_on));
		assertTrue(shows(list.getChildAt(1).findViewById(R.id.img_star4), R.drawable.ic_star_off));
	}

	@Test
	public void refusedStoragePermissionClosesTheApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash asks for storage permission by itself; the test waits for that request and
		// answers it as a user who refuses.
		ShadowActivity.PermissionsRequest request = AppDriver.waitFor(shadowOf(splash)::getLastRequestedPermission);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		AppDriver.run(300);
		assertTrue(splash.isFinishing());
		// Any activity the splash started after the refusal must be an implicit intent with no
		// component, so no screen of this app was opened.
		for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
			assertNull(started.getComponent());
		}
	}

	@Test
	public void categoryOpensTestUntilPassedThenPhraseList() {
		offline();
		// Category 1 is saved as not passed, with position 5.
		saveCategory(1, 0, false, 5);
		ActivityController<HomeActivity> controller = AppDriver.launchHome();
		ListView categories = loadedList(controller.get(), R.id.listcategory, 2);
		categories.getChildAt(0).findViewById(R.id.item_general).performClick();
		TestActivity test = AppDriver.follow(controller.get(), TestActivity.class);
		AppDriver.waitFor(() -> test.<View>findViewById(R.id.cb_start_lesson)).performClick();
		AppDriver.follow(test, ListPharseActivity.class);
		// Home is paused and resumed after going through the test screen, and the same row must
		// then open the phrase list instead of the test.
		controller.pause().resume();
		AppDriver.run(100);
		categories.getChildAt(0).findViewById(R.id.item_general).performClick();
		ListView phrases = loadedList(AppDriver.follow(controller.get(), ListPharseActivity.class), R.id.listtopic, 6);
		assertEquals("你好！", text(phrases, 0, R.id.tvkorean));
		assertEquals("nǐ hǎo!", text(phrases, 0, R.id.tv_pinyin));
		assertEquals("Hello!", text(phrases, 0, R.id.tvtranslate));
		assertEquals("再见！", text(phrases, 5, R.id.tvkorean));
		assertEquals("Goodbye!", text(phrases, 5, R.id.tvtranslate));
	}

	@Test
	public void favouritesToggleAddAllAndFavouriteScreen() {
		offline();
		// Category 1 is saved as passed, so its row goes straight to the phrase list.
		saveCategory(1, 0, true, -1);
		HomeActivity home = AppDriver.launchHome().get();
		loadedList(home, R.id.listcategory, 2).getChildAt(0).findViewById(R.id.item_general).performClick();
		ListPharseActivity lesson = AppDriver.follow(home, ListPharseActivity.class);
		ListView phrases = loadedList(lesson, R.id.listtopic, 6);
		BookMarkDB db = new BookMarkDB(app);
		ImageView heart = phrases.getChildAt(1).findViewById(R.id.img_fav);
		heart.performClick();
		assertTrue(shows(heart, R.drawable.ic_favorate_on));
		// The first tap on row 1's heart stores phrase 2 as a reminder; the second tap removes it
		// again.
		assertEquals(2, db.getAllRemindEntry().get(0).getId());
		heart.performClick();
		assertTrue(shows(heart, R.drawable.ic_favorate_off));
		assertTrue(db.getAllRemindEntry().isEmpty());
		phrases.getChildAt(2).findViewById(R.id.img_fav).performClick();

		View practice = openFavourites(home, 1);
		// With one favourite, the one from row 2, the practice panel is hidden.
		assertEquals(View.GONE, practice.getVisibility());

		lesson.findViewById(R.id.img_favorite).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.tv_ok).performClick();
		// Confirming the add-all dialog marks all six phrases; the write can finish later, hence
		// the wait.
		AppDriver.waitFor(() -> db.getAllRemindEntry().size() == 6);
		practice = openFavourites(home, 6);
		assertEquals(View.VISIBLE, practice.getVisibility());
	}

	@Test
	public void addAllConfirmedBeforeThePhrasesLoadAddsNothing() {
		saveCategory(1, 0, true, -1);
		HomeActivity home = AppDriver.launchHome().get();
		loadedList(home, R.id.listcategory, 2).getChildAt(0).findViewById(R.id.item_general).performClick();
		AtomicReference<Throwable> crash = new AtomicReference<>();
		// Exceptions on other threads would otherwise go unseen, so they are caught here. The
		// handler is cleared in finally so that later tests are not affected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		ListPharseActivity lesson;
		try {
			// Holds the monitor of the object Util.getDatabaseName() returns while the lesson
			// opens and add-all is confirmed, so any app code synchronizing on that same object
			// cannot run until after the confirmation.
			synchronized (Util.getDatabaseName()) {
				lesson = AppDriver.follow(home, ListPharseActivity.class);
				lesson.findViewById(R.id.img_favorite).performClick();
				ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
				AppDriver.run(200);
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		loadedList(lesson, R.id.listtopic, 6);
		// After the lock is released the list still loads its six rows, nothing crashed, and the
		// add-all confirmed too early stored no reminders.
		assertNull(crash.get());
		assertTrue(new BookMarkDB(app).getAllRemindEntry().isEmpty());
	}

	private View openFavourites(HomeActivity home, int rows) {
		home.findViewById(R.id.menu_fav).performClick();
		AppDriver.run(400);
		ListView favourites = loadedList(home, R.id.list_fav, rows);
		assertEquals(rows, favourites.getAdapter().getCount());
		// The practice panel on the favourites page; callers check whether it is visible.
		return home.findViewById(R.id.ln_practice);
	}

	private void saveCategory(int id, int star, boolean passed, int positionPassed) {
		GeneralEntry category = new GeneralEntry();
		category.setId(id);
		category.setStar(star);
		category.setPassed(passed);
		category.setPositionPassed(positionPassed);
		new BookMarkDB(app).addCategoryBookmark(category);
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static ListView loadedList(Activity activity, int id, int rows) {
		return AppDriver.waitFor(() -> {
			ListView list = activity.findViewById(id);
			// Requires the exact row count and at least min(rows, 2) laid-out children, for
			// example 1 for a single favourite and 2 for six phrases, so that getChildAt works on
			// the first rows.
			return list != null && list.getAdapter() != null && list.getChildCount() >= Math.min(rows, 2)
					&& list.getAdapter().getCount() == rows ? list : null;
		});
	}

	private static String text(ListView list, int row, int id) {
		View view = list.getChildAt(row);
		if (view == null) {
			// Rows that are not laid out, such as row 5 of six phrases, are built through the
			// adapter instead.
			view = list.getAdapter().getView(row, null, list);
		}
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private boolean shows(ImageView image, int drawable) {
		// Drawables loaded from the same resource share a ConstantState, so equality tells which
		// resource the image is showing.
		return image.getDrawable().getConstantState().equals(app.getDrawable(drawable).getConstantState());
	}
}
