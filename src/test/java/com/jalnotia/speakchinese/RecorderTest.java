/*
 * Exercises RecorderActivity, where a phrase is played or spoken and the user's own voice is
 * recorded and played back, entered from a home category row, from the phrase list and from the
 * favourites tab. setUp makes every faked media source last 1000 ms with no preparation delay and
 * collects each MediaPlayer created, so a test can inspect the player that a tap started. The page
 * and title helpers wait for the current fragment's view before reading it. recording points at
 * the cache file named after the current phrase id, which is null until a recording exists.
 */
package com.jalnotia.speakchinese;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.database.ReadDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;
import com.jalnotia.speakchinese.fragment.FavoriteFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// Gives every data source a 1000 ms duration and zero preparation delay, so players can be
		// prepared and started without a real audio file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every player the app creates is added to players; tests clear the list before a tap so
		// that the entries belong to that tap.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
	}

	@Test
	public void categoryRowRecorderLoadsPhrasesInRandomOrder() {
		RecorderActivity rec = fromCategory();
		List<String> titles = new ArrayList<>();
		for (GeneralEntry e : new ReadDB(ctx).getConversationDetail(1)) {
			titles.add(e.getTitle());
		}
		// The position of the first random pick among the category's titles, in database order.
		int index = titles.indexOf(title(rec));
		assertTrue(index >= 0);
		boolean sequential = true;
		for (int i = 0; i < 12; i++) {
			rec.findViewById(R.id.img_hand_right).performClick();
			int next = titles.indexOf(title(rec));
			assertTrue(next >= 0 && next != index);
			// Stays true only if every step went to the next title in database order, wrapping at
			// the end; for example, with six titles the step after index 5 must be 0. Twelve such
			// steps in a row is what the final assertion rules out.
			sequential &= next == (index + 1) % titles.size();
			index = next;
		}
		assertFalse(sequential);
	}

	@Test
	public void listScreenRecorderShowsTheListPassedIn() throws Exception {
		ListPharseActivity list = AppDriver.openPhraseList(1);
		list.findViewById(R.id.cb_recorder).performClick();
		RecorderActivity rec = AppDriver.follow(list, RecorderActivity.class);
		// From the list screen, the recorder starts on the list's first phrase and holds the whole
		// six-phrase list, unlike the shuffled entry from a category row.
		assertEquals(list.lstPhrase.get(0).getTitle(), title(rec));
		assertEquals(6, rec.data.size());
	}

	@Test
	public void favouritesRecorderShowsTheFavourites() {
		HomeActivity home = AppDriver.launchHome().get();
		// Every phrase of category 1 is saved as a reminder bookmark, which is what fills the
		// favourites list.
		for (GeneralEntry e : new ReadDB(ctx).getConversationDetail(1)) {
			e.setRemind(true);
			new BookMarkDB(ctx).addBookmarkEntry(e);
		}
		home.findViewById(R.id.menu_fav).performClick();
		View page = AppDriver.waitFor(() -> {
			// The favourites page is the fragment tagged "fragment"; the lambda yields a view only
			// once that fragment is a FavoriteFragment and has one.
			Fragment f = home.getFragmentManager().findFragmentByTag("fragment");
			return f instanceof FavoriteFragment ? f.getView() : null;
		});
		ListView fav = page.findViewById(R.id.list_fav);
		AppDriver.waitFor(() -> fav.getAdapter() != null);
		page.findViewById(R.id.cb_recorder).performClick();
		RecorderActivity rec = AppDriver.follow(home, RecorderActivity.class);
		assertEquals(((GeneralEntry) fav.getAdapter().getItem(0)).getTitle(), title(rec));
		assertEquals(6, rec.data.size());
	}

	@Test
	public void recordAsksForThePermissionFirst() {
		RecorderActivity rec = fromCategory();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		ImageView record = page(rec).findViewById(R.id.img_record);
		record.performClick();
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(rec).getLastRequestedPermission().requestedPermissions[0]);
		// With the permission refused, a request is made and no recording file appears.
		assertNull(recording(rec));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		record.performClick();
		assertNotNull(recording(rec));
		// Once the permission is granted, the same tap starts recording: the file exists, the
		// button shows the stop icon and the play button is hidden meanwhile.
		assertEquals(R.drawable.ic_record_stop, shadowOf(record.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, page(rec).findViewById(R.id.img_play_record).getVisibility());
	}

	@Test
	public void recordingStopsOnSecondTapOrAfterTheTimeLimit() {
		RecorderActivity rec = fromCategory();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ImageView record = page(rec).findViewById(R.id.img_record);
		View play = page(rec).findViewById(R.id.img_play_record);
		record.performClick();
		record.performClick();
		assertEquals(R.drawable.ic_record_voice, shadowOf(record.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, play.getVisibility());

		// A third tap starts a new recording. 100 ms before Def.NUM_TIME_RECODER it is still
		// running, and at the limit it stops on its own.
		record.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Def.NUM_TIME_RECODER - 100));
		assertEquals(R.drawable.ic_record_stop, shadowOf(record.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(R.drawable.ic_record_voice, shadowOf(record.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void playBackPlaysTheRecording() {
		RecorderActivity rec = fromCategory();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		page(rec).findViewById(R.id.img_record).performClick();
		page(rec).findViewById(R.id.img_record).performClick();
		// Drops players from earlier steps, so that index 0 is the one the play tap creates.
		players.clear();
		page(rec).findViewById(R.id.img_play_record).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertEquals(DataSource.toDataSource(recording(rec).getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
	}

	@Test
	public void phrasePlaysItsAudioElseSpeaksIt() throws Exception {
		RecorderActivity rec = fromCategory();
		// Hands a successful init to the listener registered on the shared TextToSpeech before
		// speak is tapped.
		shadowOf(HomeActivity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		page(rec).findViewById(R.id.ic_speak).performClick();
		assertEquals(title(rec), shadowOf(HomeActivity.tts).getLastSpokenText());

		// An empty file with the phrase's mp3 name in category 1's conversation folder makes the
		// next tap play it through a MediaPlayer instead of speaking it.
		File dir = UtilStorage.getStorageDirByMinFreeSpace(ctx, ".jalnotia.chineseconversation/conversation/1", 0, true);
		new File(dir, rec.phraseCurrentEntry.getMp3()).createNewFile();
		players.clear();
		page(rec).findViewById(R.id.ic_speak).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
	}

	@Test
	public void nextAndPreviousStepThroughThePassedListAndWrap() throws Exception {
		ListPharseActivity list = AppDriver.openPhraseList(1);
		list.findViewById(R.id.cb_recorder).performClick();
		RecorderActivity rec = AppDriver.follow(list, RecorderActivity.class);
		rec.findViewById(R.id.img_hand_right).performClick();
		assertEquals(list.lstPhrase.get(1).getTitle(), title(rec));
		// From the first phrase, one step forward and two back wrap round to the sixth and last
		// phrase: 0 → 1 → 0 → 5.
		rec.findViewById(R.id.img_hand_left).performClick();
		rec.findViewById(R.id.img_hand_left).performClick();
		assertEquals(list.lstPhrase.get(5).getTitle(), title(rec));
	}

	@Test
	public void arrowsOnACategoryWithoutPhrasesDoNothing() {
		HomeActivity home = AppDriver.launchHome().get();
		AppDriver.clearPhrases(1);
		AppDriver.firstCategoryRow(home).findViewById(R.id.cb_recorder).performClick();
		RecorderActivity rec = AppDriver.follow(home, RecorderActivity.class);
		// Waits until the phrase data is set, so the arrows are tried after loading; with no
		// phrases, no fragment is made.
		AppDriver.waitFor(() -> rec.data);
		rec.findViewById(R.id.img_hand_right).performClick();
		rec.findViewById(R.id.img_hand_left).performClick();
		assertNull(rec.curentFragment);
	}

	@Test
	public void closeFinishes() {
		RecorderActivity rec = fromCategory();
		rec.findViewById(R.id.img_close).performClick();
		assertTrue(rec.isFinishing());
	}

	private RecorderActivity fromCategory() {
		HomeActivity home = AppDriver.launchHome().get();
		AppDriver.firstCategoryRow(home).findViewById(R.id.cb_recorder).performClick();
		return AppDriver.follow(home, RecorderActivity.class);
	}


	private static View page(RecorderActivity rec) {
		// Yields null until the current fragment exists and has a view, so waitFor keeps trying.
		return AppDriver.waitFor(() -> rec.curentFragment == null ? null : rec.curentFragment.getView());
	}

	private static String title(RecorderActivity rec) {
		// AppDriver.run(20) lets a fragment change from the previous tap take effect before the
		// title is read.
		AppDriver.run(20);
		return ((TextView) page(rec).findViewById(R.id.tvenglish)).getText().toString();
	}

	private File recording(RecorderActivity rec) {
		// Recordings are named after the phrase id with a .3gp ending. getCacheFile returns null
		// while no such file exists, which recordAsksForThePermissionFirst relies on.
		return UtilStorage.getCacheFile(ctx, ".jalnotia.chineseconversation/recorder", rec.phraseCurrentEntry.getId() + ".3gp");
	}
}
