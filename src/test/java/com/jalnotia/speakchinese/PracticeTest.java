/*
 * Drives the phrase-practice screen through Robolectric. It reaches PracticePhraseActivity from a
 * home category row, from the phrase list or from a hand-built intent, fakes speech through
 * ShadowSpeechRecognizer, and checks the shown phrase, the toasts, the saved stars and the lit
 * star icons. The helpers chain together: listen taps the microphone and waits for a fresh
 * recognizer start, speak builds on listen to deliver a result, and savedStar and starsShown read
 * the outcome back from BookMarkDB and from the five star views. Permissions and network state are
 * set on the shared application, and DefJalnotiaApp.appList is reset before each test.
 */
package com.jalnotia.speakchinese;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.speakchinese.awabeapp.DefJalnotiaApp;
import com.jalnotia.speakchinese.controller.ReferenceControl;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
	/**
	 * The six phrases of the first category, in the order the list screen steps through them. The
	 * category-row test only checks that the shown phrase is one of these, while the list test
	 * expects the first and the last to be neighbours when stepping wraps.
	 */
	static final List<String> GREETINGS = Arrays.asList("你好！", "早上好！", "加油！", "你好吗？", "我很好，谢谢。", "再见！");
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// A static field outlives a single test in the same JVM, so it gets a new empty list
		// before each test and nothing from an earlier test carries into the next.
		DefJalnotiaApp.appList = new ArrayList<>();
	}

	@Test
	public void categoryRowSpeakShowsPhraseAsksForMicAndNeedsInternet() {
		PracticePhraseActivity practice = fromCategoryRow();
		assertTrue(GREETINGS.contains(shownTitle(practice)));
		practice.findViewById(R.id.fr_speaker).performClick();
		// Without RECORD_AUDIO granted, the first tap must request exactly that one permission.
		assertArrayEquals(new String[] { RECORD_AUDIO }, shadowOf(practice).getLastRequestedPermission().requestedPermissions);

		shadowOf(app).grantPermissions(RECORD_AUDIO);
		// A null active network makes the second tap, now with the permission granted, stop at the
		// no-internet toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		practice.findViewById(R.id.fr_speaker).performClick();
		assertEquals(app.getString(R.string.no_internet_connect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listScreenSpeakStartsAtPhraseAndNextPreviousMoveAndWrap() throws Exception {
		ListPharseActivity list = AppDriver.openPhraseList();
		list.findViewById(R.id.cb_speaking).performClick();
		PracticePhraseActivity practice = AppDriver.follow(list, PracticePhraseActivity.class);

		shows(practice, "你好！");
		practice.findViewById(R.id.img_hand_right).performClick();
		shows(practice, "早上好！");
		practice.findViewById(R.id.img_hand_left).performClick();
		shows(practice, "你好！");
		// Going back from the first phrase wraps round to the last one, 再见！.
		practice.findViewById(R.id.img_hand_left).performClick();
		shows(practice, "再见！");
	}

	@Test
	public void arrowsOnACategoryWithoutPhrasesDoNothing() {
		HomeActivity home = AppDriver.launchHome().get();
		AppDriver.clearPhrases(1);
		AppDriver.firstCategoryRow(home).findViewById(R.id.cb_speaking).performClick();
		PracticePhraseActivity practice = AppDriver.follow(home, PracticePhraseActivity.class);
		// Waits until the phrase data is set, so the arrows are tried on the loaded, phrase-less
		// category rather than before loading has finished.
		AppDriver.waitFor(() -> practice.data);
		practice.findViewById(R.id.img_hand_right).performClick();
		practice.findViewById(R.id.img_hand_left).performClick();
		assertNull(practice.curentFragment);
	}

	@Test
	public void speakingScoresStarsSavesAndShowsThem() {
		PracticePhraseActivity practice = fromCategoryRow();
		shadowOf(app).grantPermissions(RECORD_AUDIO);
		String title = shownTitle(practice);
		// The first result does not match and the second is the exact title, so five stars shows
		// that the best candidate is scored and not just the first one.
		speak(practice, "xyz", title);
		assertEquals("5 star", ShadowToast.getTextOfLatestToast());
		assertEquals(5, savedStar(title));
		assertEquals(5, starsShown(practice));
	}

	@Test
	public void starThresholdEdges() {
		GeneralEntry phrase = new GeneralEntry();
		phrase.setTitle("a".repeat(100));
		Intent intent = new Intent(app, PracticePhraseActivity.class)
				.putExtra("EXTRA_PHRASE_LIST_DATA", new ArrayList<>(List.of(phrase)));
		PracticePhraseActivity practice = Robolectric.buildActivity(PracticePhraseActivity.class, intent).setup().get();
		shadowOf(app).grantPermissions(RECORD_AUDIO);
		// Pairs of heard length and expected stars. Against a 100-letter title, hearing n letters
		// is labelled similarity n/100. For example, 40 gives 0.40 and one star, and 41 gives 0.41
		// and two stars; 60 still gives two, 80 gives three, 92 four and 93 five.
		int[][] heardAndStars = { { 40, 1 }, { 41, 2 }, { 60, 2 }, { 80, 3 }, { 92, 4 }, { 93, 5 } };
		for (int[] edge : heardAndStars) {
			// Each round runs a full listen-and-result cycle on the same activity, with a
			// non-matching "b" first and the partial title second.
			speak(practice, "b", "a".repeat(edge[0]));
			assertEquals("similarity 0." + edge[0], edge[1], savedStar(phrase.getTitle()));
		}
	}

	@Test
	public void repeatedRecognizerErrorsEndInTryAgain() {
		PracticePhraseActivity practice = fromCategoryRow();
		shadowOf(app).grantPermissions(RECORD_AUDIO);
		ShadowSpeechRecognizer recognizer = listen(practice);
		recognizer.triggerOnReadyForSpeech(new Bundle());
		for (int i = 0; i < 5; i++) {
			// Five no-match errors after the recognizer has reported ready end with the TRY AGAIN
			// toast.
			recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		}
		assertEquals("No match. TRY AGAIN", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void silentMicSwitchesToSystemRecognizerWhoseResultScores() {
		PracticePhraseActivity practice = fromCategoryRow();
		shadowOf(app).grantPermissions(RECORD_AUDIO);
		listen(practice).triggerOnReadyForSpeech(new Bundle());
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// No sound level is reported after ready-for-speech. At 4.9 s the speaker error flag is
		// still clear, and after another 0.2 s it is set, which pins the silence cut-off between
		// 4.9 and 5.1 s.
		main.idleFor(Duration.ofMillis(4900));
		assertFalse(ReferenceControl.isSpeakerError(app));
		main.idleFor(Duration.ofMillis(200));
		assertTrue(ReferenceControl.isSpeakerError(app));
		assertEquals("ERROR. TRY AGAIN", ShadowToast.getTextOfLatestToast());

		// With the speaker error flag set, the microphone tap starts the system RECOGNIZE_SPEECH
		// activity for a result instead of the in-app recognizer.
		practice.findViewById(R.id.fr_speaker).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(practice).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		String title = shownTitle(practice);
		// As with the in-app recognizer, the first entry does not match and the exact title comes
		// second, and this must score five stars.
		shadowOf(practice).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("xyz", title))));
		assertEquals(5, savedStar(title));
		assertEquals(5, starsShown(practice));
	}

	private PracticePhraseActivity fromCategoryRow() {
		// Opens practice from the first category row's speaking button and waits until the title
		// view can be found, so callers can read it straight away.
		HomeActivity home = AppDriver.launchHome().get();
		AppDriver.firstCategoryRow(home).findViewById(R.id.cb_speaking).performClick();
		PracticePhraseActivity practice = AppDriver.follow(home, PracticePhraseActivity.class);
		AppDriver.waitFor(() -> practice.findViewById(R.id.tvenglish));
		return practice;
	}

	static String shownTitle(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tvenglish)).getText().toString();
	}

	static void shows(Activity activity, String title) {
		// The null check comes first because the title view cannot be found until a phrase is on
		// screen; waitFor keeps repeating the check until it holds.
		AppDriver.waitFor(() -> activity.findViewById(R.id.tvenglish) != null && title.equals(shownTitle(activity)));
	}

	/** Taps the microphone and waits until the app has started the recognizer. */
	static ShadowSpeechRecognizer listen(Activity activity) {
		// Remembers the previous recognizer's latest intent. A different intent object after the
		// tap, compared by reference, shows that listening was started anew, even on a reused
		// recognizer.
		SpeechRecognizer old = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Intent before = old == null ? null : shadowOf(old).getLastRecognizerIntent();
		activity.findViewById(R.id.fr_speaker).performClick();
		AppDriver.waitFor(() -> {
			SpeechRecognizer now = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
			return now != null && shadowOf(now).getLastRecognizerIntent() != before;
		});
		AppDriver.run(30);
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	static void speak(Activity activity, String... heard) {
		ShadowSpeechRecognizer recognizer = listen(activity);
		recognizer.triggerOnReadyForSpeech(new Bundle());
		// A sound level is reported before the result, unlike in the silent-microphone test, where
		// the missing level leads to the speaker error.
		recognizer.triggerOnRmsChanged(6f);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
		recognizer.triggerOnResults(results);
	}

	static int savedStar(String title) {
		// Looks the score up by title among the bookmark rows and returns the first match's star,
		// or -1 when no row has that title.
		for (GeneralEntry saved : new BookMarkDB(RuntimeEnvironment.getApplication()).getAllBookMarkEntry()) {
			if (title.equals(saved.getTitle())) {
				return saved.getStar();
			}
		}
		return -1;
	}

	private static int starsShown(Activity activity) {
		// Drawables loaded from the same resource share one ConstantState, so an identity
		// comparison tells which of the five star views show ic_star_on; the count runs from 0 to
		// 5.
		Drawable.ConstantState on = activity.getDrawable(R.drawable.ic_star_on).getConstantState();
		int lit = 0;
		for (int id : new int[] { R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5 }) {
			if (((ImageView) activity.findViewById(id)).getDrawable().getConstantState() == on) {
				lit++;
			}
		}
		return lit;
	}
}
