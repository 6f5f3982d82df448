/*
 * Robolectric tests of the home screen's navigation drawer. Each test opens the drawer through the
 * toolbar's navigation button and taps a menu item. It then checks either the fragment tagged
 * "fragment" that replaces the content, or the intent queued on the shadow activity. The helpers
 * build on one another: tapNav finds the button, tapMenu and open add the tap and wait for the
 * result, and rows reads a screen's category list into "title/translation" strings. setUp empties
 * DefJalnotiaApp.appList before each test, and launch drains the activities home starts by itself,
 * so later getNextStartedActivity calls see only the menu's intents.
 */
package com.jalnotia.speakchinese;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalnotia.speakchinese.awabeapp.DefJalnotiaApp;
import com.jalnotia.speakchinese.awabeapp.JalnotiaAppActivity;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
	/**
	 * Set by launch(). Every helper that reads it assumes launch has run first.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		DefJalnotiaApp.appList = new ArrayList<>();
	}

	/** Home, with nothing left in the queue of started activities. */
	private void launch() {
		home = AppDriver.launchHome().get();
		drain(home);
	}

	/**
	 * Pops each queued started intent. The loop body is empty because getNextStartedActivity
	 * removes the intent it returns.
	 */
	private static void drain(Activity activity) {
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}

	/**
	 * The toolbar's navigation button has no id. It is found as the ImageButton child whose
	 * drawable is the toolbar's navigation icon, and each click toggles the drawer.
	 */
	private void tapNav() {
		Toolbar toolbar = home.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
				child.performClick();
			}
		}
	}

	/**
	 * Returns the next intent home starts after the tap, waiting until one is queued.
	 */
	private Intent tapMenu(int itemId) {
		tapNav();
		home.findViewById(itemId).performClick();
		return AppDriver.waitFor(shadowOf(home)::getNextStartedActivity);
	}

	/** Taps the menu item and returns the view of the screen it opens. */
	private View open(int itemId) {
		// Keeps the fragment shown before the tap. The lambda yields null while that same instance
		// is still under the tag, so the wait ends only when a new screen has replaced it.
		Fragment old = home.getFragmentManager().findFragmentByTag("fragment");
		tapNav();
		home.findViewById(itemId).performClick();
		return AppDriver.waitFor(() -> {
			Fragment now = home.getFragmentManager().findFragmentByTag("fragment");
			return now == old ? null : now.getView();
		});
	}

	/**
	 * Uses a fresh view per position (convertView null), so every adapter row is read, not just
	 * those laid out on screen; a row reads like "问候/Greetings".
	 */
	private static List<String> rows(View screen) {
		ListView list = screen.findViewById(R.id.listcategory);
		ListAdapter adapter = AppDriver.waitFor(list::getAdapter);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.title)).getText() + "/"
					+ ((TextView) row.findViewById(R.id.tv_translate)).getText());
		}
		return rows;
	}

	private String title() {
		return ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString();
	}

	/**
	 * items, titles and rows are read at the same index for levels 0 to 2, so each must hold three
	 * entries in menu order.
	 */
	private void assertLevels(int[] items, int[] titles, List<List<String>> rows) {
		launch();
		for (int level = 0; level < 3; level++) {
			assertEquals(rows.get(level), rows(open(items[level])));
			assertEquals(home.getString(titles[level]), title());
		}
	}

	/**
	 * A translator intent always carries the text plus the fixed zh-CN to en language pair.
	 */
	private static void assertTranslator(Intent intent, String text) {
		assertEquals(text, intent.getStringExtra(Def.EXTRA_WORD_TRANSLATE));
		assertEquals("zh-CN", intent.getStringExtra(Def.EXTRA_FROM_TRANSLATE));
		assertEquals("en", intent.getStringExtra(Def.EXTRA_TO_TRANSLATE));
	}

	/** Runs the drawer's slide frames (drawing does so on a device) and tells whether it is open. */
	private static boolean isOpen(DrawerLayout drawer) {
		// Nothing draws under Robolectric, so computeScroll is called by hand to advance the slide
		// before the open state is read.
		drawer.computeScroll();
		return drawer.isDrawerOpen(GravityCompat.START);
	}

	/**
	 * Registers a fake activity in package com.example with the filter. CATEGORY_DEFAULT is added
	 * because implicit intents only resolve to activities that declare it.
	 */
	private void install(String name, IntentFilter filter) {
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example", name));
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example", name), filter);
	}

	@Test
	public void navIconOpensAndClosesTheMenu() {
		launch();
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		tapNav();
		AppDriver.waitFor(() -> isOpen(drawer));
		tapNav();
		AppDriver.waitFor(() -> !isOpen(drawer));
	}

	@Test
	public void recreatedHomeShutsItsOldSpeechEngineDown() {
		ActivityController<HomeActivity> controller = AppDriver.launchHome();
		// tts is static, so the first activity's engine is kept before recreate replaces it.
		TextToSpeech old = HomeActivity.tts;
		controller.recreate();
		assertTrue(shadowOf(old).isShutdown());
		assertNotSame(old, HomeActivity.tts);
	}

	@Test
	public void conversationLevelsShowTheirCategories() {
		assertLevels(new int[] { R.id.menu_level1, R.id.menu_level2, R.id.menu_level3 },
				new int[] { R.string.menu_level1, R.string.menu_level2, R.string.menu_level3 },
				asList(asList("问候/Greetings", "自我介绍/Introducing yourself"),
						asList("在餐厅/At the restaurant", "购物/Shopping"),
						asList("问路/Asking for directions", "看医生/Seeing a doctor")));
	}

	@Test
	public void listeningLevelsShowTheirTopics() {
		assertLevels(new int[] { R.id.menu_listening_l1, R.id.menu_listening_l2, R.id.menu_listening_l3 },
				new int[] { R.string.menu_listening_l1, R.string.menu_listening_l2, R.string.menu_listening_l3 },
				asList(asList("数字/Numbers", "颜色/Colours"), asList("天气/The weather", "时间/Telling the time"),
						asList("旅行/Travel", "工作/Work")));
	}

	@Test
	public void favouritesShowTheEmptyViewWithNone() {
		launch();
		View screen = open(R.id.menu_fav);
		AppDriver.waitFor(() -> screen.findViewById(R.id.ln_empty).getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.favorite), title());
	}

	@Test
	public void settingsLanguageChangeShowsInTheCategoryList() {
		launch();
		ListView languages = open(R.id.menu_setting).findViewById(R.id.list_language);
		assertEquals(home.getString(R.string.home_menu_setting), title());
		assertEquals(asList("English", "Tiếng Việt"),
				asList(languages.getAdapter().getItem(0), languages.getAdapter().getItem(1)));
		assertEquals(0, languages.getCheckedItemPosition());
		// Tapping position 1 selects "Tiếng Việt". When level 1 is reopened, its translations must
		// then be in Vietnamese.
		languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
		assertEquals(asList("问候/Chào hỏi", "自我介绍/Giới thiệu bản thân"), rows(open(R.id.menu_level1)));
	}

	@Test
	public void moreAppsOpensJalnotiaApps() {
		launch();
		tapNav();
		home.findViewById(R.id.menu_app_jalnotia).performClick();
		AppDriver.follow(home, JalnotiaAppActivity.class);
	}

	@Test
	public void rateFeedbackAndShareStartTheirIntents() {
		launch();
		// With no store app registered, the rating intent keeps its market: URI.
		assertEquals("market://details?id=com.jalnotia.speakchinese", tapMenu(R.id.menu_rating).getDataString());
		Intent mail = tapMenu(R.id.menu_mail);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + home.getString(R.string.email_deverloper), mail.getDataString());
		// The share item starts a chooser; the send intent itself is the chooser's EXTRA_INTENT.
		Intent share = tapMenu(R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(home.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(home.getString(R.string.app_des), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateWithoutStoreAppOpensTheWebPage() {
		launch();
		// checkActivities(true) makes the shadow check that started intents resolve. With only an
		// https browser installed, the market link cannot resolve, and the rating item must open
		// the web page instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("https");
		install("Browser", web);
		assertEquals("https://play.google.com/store/apps/details?id=com.jalnotia.speakchinese",
				tapMenu(R.id.menu_rating).getDataString());
	}

	@Test
	public void translateIconAndRowButtonStartTheTranslator() {
		GeneralEntry greetings = new GeneralEntry();
		greetings.setId(1);
		greetings.setPassed(true);
		BookMarkDB db = new BookMarkDB(RuntimeEnvironment.getApplication());
		db.addCategoryBookmark(greetings);
		// Marking category 1 as passed makes its row open the phrase list rather than the lesson
		// screen.
		db.closeDatabase();
		launch();
		home.findViewById(R.id.img_translate).performClick();
		// The toolbar icon sends an empty string as the text to translate.
		assertTranslator(shadowOf(home).getNextStartedActivity(), "");

		ListView categories = home.findViewById(R.id.listcategory);
		AppDriver.waitFor(categories::getAdapter).getView(0, null, categories)
				.findViewById(R.id.item_general).performClick();
		ListPharseActivity phrases = AppDriver.follow(home, ListPharseActivity.class);
		ListView list = phrases.findViewById(R.id.listtopic);
		View translate = AppDriver.waitFor(list::getAdapter).getView(2, null, list).findViewById(R.id.img_translate);
		assertEquals(View.VISIBLE, translate.getVisibility());
		// Clears the intents queued while the list was opening, so the next one read is the
		// translator's.
		drain(phrases);
		translate.performClick();
		Intent intent = shadowOf(phrases).getNextStartedActivity();
		assertTranslator(intent, "加油！");
		// The data URI is the web translator page, with the phrase percent-encoded in its text
		// parameter.
		assertEquals("https://translate.google.com/?sl=zh-CN&tl=en&text=%E5%8A%A0%E6%B2%B9%EF%BC%81",
				intent.getDataString());
	}

	@Test
	public void translatorAppTakesTheTextWhenInstalled() {
		launch();
		// Once an app handles ACTION_TRANSLATE, the icon's intent uses that action.
		install("Translator", new IntentFilter(Intent.ACTION_TRANSLATE));
		home.findViewById(R.id.img_translate).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_TRANSLATE, intent.getAction());
		assertTranslator(intent, "");
	}
}
