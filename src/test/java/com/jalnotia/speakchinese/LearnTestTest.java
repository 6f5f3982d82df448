/*
 * Robolectric tests of the lesson screen that a category row opens before the category is passed.
 * Cards are answered by remembered, not-remember or speech. The main test checks the category
 * score stored in BookMarkDB, the favourites list, the star saved per phrase, and the hand-off to
 * the phrase list once the lesson is passed. The other two tests check that answering a card ends
 * its media player, and that a spoken answer survives a stop and restart. PracticeTest supplies
 * the GREETINGS phrases and the helpers for waiting on a card and for feeding speech results.
 */
package com.jalnotia.speakchinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;

import com.jalnotia.speakchinese.awabeapp.DefJalnotiaApp;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LearnTestTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		DefJalnotiaApp.appList = new ArrayList<>();
	}

	@Test
	public void lessonScoresFavouritesSpeaksThenPassesCategoryToTheList() {
		ActivityController<HomeActivity> home = AppDriver.launchHome();
		AppDriver.firstCategoryRow(home.get()).findViewById(R.id.item_general).performClick();
		TestActivity test = AppDriver.follow(home.get(), TestActivity.class);
		List<String> phrases = PracticeTest.GREETINGS;

		PracticeTest.shows(test, phrases.get(0));
		test.findViewById(R.id.ln_btn_remembered).performClick();
		PracticeTest.shows(test, phrases.get(1));
		// One remembered card brings the stored category score to 5.
		assertEquals(5, category().getScore());

		// Not-remember adds the card on screen, phrases.get(1), to favourites, which the toast and
		// the single favourite below confirm.
		test.findViewById(R.id.ln_btn_not_remember).performClick();
		PracticeTest.shows(test, phrases.get(2));
		assertEquals(app.getString(R.string.add_remind_sucessful), ShadowToast.getTextOfLatestToast());
		List<GeneralEntry> favourites = new BookMarkDB(app).getAllRemindEntry();
		assertEquals(1, favourites.size());
		assertEquals(phrases.get(1), favourites.get(0).getTitle());

		// Speech results "xyz" and "加" for the third card leave it with a saved star of 2 and
		// raise the score from 5 to 7.
		PracticeTest.speak(test, "xyz", "加");
		PracticeTest.shows(test, phrases.get(3));
		assertEquals(2, PracticeTest.savedStar(phrases.get(2)));
		assertEquals(7, category().getScore());

		// Every remaining card is answered as remembered, after which the start-lesson button
		// appears.
		for (int i = 3; i < phrases.size(); i++) {
			PracticeTest.shows(test, phrases.get(i));
			test.findViewById(R.id.ln_btn_remembered).performClick();
		}
		// The button may not exist or be shown yet when the last card is answered, so both are
		// checked on each poll.
		AppDriver.waitFor(() -> test.findViewById(R.id.cb_start_lesson) != null && test.findViewById(R.id.cb_start_lesson).isShown());
		test.findViewById(R.id.cb_start_lesson).performClick();
		assertTrue(category().isPassed());
		assertEquals(22, category().getScore());
		assertTrue(test.isFinishing());
		Intent started;
		// Other intents may be queued ahead of the phrase list, so the loop skips until it reaches
		// ListPharseActivity.
		do {
			started = shadowOf(test).getNextStartedActivity();
		} while (!ListPharseActivity.class.getName().equals(started.getComponent().getClassName()));

		// After a pause and resume plus 300 ms, the same row must now open the phrase list, since
		// the category is passed.
		home.pause().resume();
		AppDriver.run(300);
		AppDriver.firstCategoryRow(home.get()).findViewById(R.id.item_general).performClick();
		AppDriver.follow(home.get(), ListPharseActivity.class);
	}

	@Test
	public void answeredCardReleasesItsPlayer() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		// A 1000 ms duration lets the shadow player start the card's audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		TestActivity test = fromCategoryRow().get();
		File folder = UtilStorage.getStorageDirByMinFreeSpace(app, ".jalnotia.chineseconversation/conversation/1", 0, true);
		// Creates empty mp3 files for ids 1 to 6 under conversation/1, so the speak button finds a
		// file to play.
		for (int id = 1; id <= 6; id++) {
			new File(folder, id + ".mp3").createNewFile();
		}
		PracticeTest.shows(test, PracticeTest.GREETINGS.get(0));
		test.findViewById(R.id.ic_speak).performClick();
		// The player made for the speak tap is the most recently created one.
		MediaPlayer first = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
		test.findViewById(R.id.ln_btn_remembered).performClick();
		PracticeTest.shows(test, PracticeTest.GREETINGS.get(1));
		// Once the next card shows, the first card's player must reach END, the state after
		// release.
		AppDriver.waitFor(() -> shadowOf(first).getState() == ShadowMediaPlayer.State.END);
	}

	@Test
	public void leavingRightAfterASpokenAnswerKeepsTheNextCard() {
		ActivityController<TestActivity> test = fromCategoryRow();
		PracticeTest.shows(test.get(), PracticeTest.GREETINGS.get(0));
		PracticeTest.speak(test.get(), PracticeTest.GREETINGS.get(0));
		// State is saved after stop, 1000 ms pass, then the activity restarts. The second card
		// must still be showing, so the advance after the spoken answer is not lost.
		test.pause().stop().saveInstanceState(new Bundle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		test.restart().resume();
		PracticeTest.shows(test.get(), PracticeTest.GREETINGS.get(1));
	}

	/**
	 * Taps the first category row from a fresh home, which in these tests opens the lesson screen.
	 * The controller is returned so callers can drive lifecycle steps.
	 */
	private ActivityController<TestActivity> fromCategoryRow() {
		HomeActivity home = AppDriver.launchHome().get();
		AppDriver.firstCategoryRow(home).findViewById(R.id.item_general).performClick();
		return AppDriver.followController(home, TestActivity.class);
	}

	/**
	 * Opens a new BookMarkDB on each call and returns the first category bookmark as stored.
	 */
	private GeneralEntry category() {
		return new BookMarkDB(app).getAllCategoryBookMark().get(0);
	}
}
