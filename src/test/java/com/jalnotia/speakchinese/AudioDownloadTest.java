/*
 * Robolectric tests of the conversation audio flow. A phrase list with no audio on disk leads to
 * the download screen, and the tests check that screen's result code and the files it extracts.
 * Other tests tap a phrase or play-all, then check the shadowed player and the highlighted row.
 * Every test reads the app's storage through folder() and the players collected by setUp's create
 * listener, so players.get(0) is the first player made in that test.
 */
package com.jalnotia.speakchinese;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {
	/**
	 * Archive path for category 1, used by both download tests.
	 */
	private static final String ZIP = "/conversation/audio/1.zip";
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Filled in creation order by the listener set in setUp, so index 0 is the first player the
	 * activity creates.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// Gives every data source a 60000 ms duration, so playback can reach STARTED without real
		// audio content.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
	}

	@Test
	public void listWithoutAudioDownloadsAndExtractsIt() throws Exception {
		AppDriver.serve(ZIP, AppDriver.audioZip(1, 1, 2, 3, 4, 5, 6));
		DownloadAudioActivity download = AppDriver.follow(AppDriver.openPhraseList(), DownloadAudioActivity.class);
		AppDriver.waitFor(download::isFinishing);
		// 200 is the result the download screen sets on success; the failure test below expects 1.
		assertEquals(200, shadowOf(download).getResultCode());
		for (int id = 1; id <= 6; id++) {
			assertTrue(new File(folder("conversation/1"), id + ".mp3").exists());
		}
		// Once extraction finishes, the "audio" archive file next to the extracted folder must be
		// gone.
		assertFalse(new File(folder("conversation"), "audio").exists());
	}

	@Test
	public void notNowWhileDownloadingExtractsNothing() throws Exception {
		ListPharseActivity list = AppDriver.openPhraseList();
		// The archive is written to conversation/audio, so that file is the one watched while the
		// download is cut short.
		AppDriver.tapNotNowHalfway(ZIP, AppDriver.audioZip(1, 1, 2, 3, 4, 5, 6),
				() -> AppDriver.follow(list, DownloadAudioActivity.class), new File(folder("conversation"), "audio"));
		assertFalse(new File(folder("conversation/1"), "1.mp3").exists());
	}

	@Test
	public void categoryWithoutPhrasesOpensAnEmptyList() {
		GeneralEntry passed = new GeneralEntry();
		passed.setId(1);
		passed.setPassed(true);
		new BookMarkDB(ctx).addCategoryBookmark(passed);
		HomeActivity home = AppDriver.launchHome().get();
		// Phrases are cleared after home has launched, so the category row still shows. Opening it
		// must give an adapter with 0 rows rather than no adapter.
		AppDriver.clearPhrases(1);
		AppDriver.firstCategoryRow(home).findViewById(R.id.item_general).performClick();
		ListPharseActivity list = AppDriver.follow(home, ListPharseActivity.class);
		assertEquals(0, AppDriver.waitFor(() -> list.adapter).getCount());
	}

	@Test
	public void tappedPhrasePlaysItsFile() throws Exception {
		ListPharseActivity list = AppDriver.openPhraseList(1, 2, 3);
		AppDriver.waitFor(() -> list.listView.getChildCount() > 2);
		list.listView.getChildAt(2).findViewById(R.id.ic_speak).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(highlighted(list, 2));
	}

	@Test
	public void playAllPlaysEachPhraseInTurnAndWraps() throws Exception {
		ListPharseActivity list = AppDriver.openPhraseList(1, 2, 3, 4, 5, 6);
		list.findViewById(R.id.ic_play_all_sound).performClick();
		// Seven rounds over six phrases: i runs from 0 to 6, so the last round checks row 6 % 6 =
		// 0, which proves play-all wraps to the first phrase. Each round fires completion on the
		// same player and idles 1500 ms before the next phrase is checked.
		for (int i = 0; i <= 6; i++) {
			assertTrue(highlighted(list, i % 6));
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
			shadowOf(players.get(0)).invokeCompletionListener();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		}
	}

	@Test
	public void failedDownloadShowsTheErrorAndLeavesNoArchive() throws Exception {
		AppDriver.serve(ZIP, new byte[0]);
		// The zip is registered and then taken out of the served files, so the download fails and
		// the error dialog appears.
		AppDriver.FILES.remove(AppDriver.SERVER.getPath() + ZIP);
		// A leftover archive file is created first, so the test can check that the failed download
		// deletes it.
		new File(folder("conversation"), "audio").createNewFile();
		DownloadAudioActivity download = AppDriver.follow(AppDriver.openPhraseList(), DownloadAudioActivity.class);
		AlertDialog error = AppDriver.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ctx.getString(R.string.error_downloading), shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(download::isFinishing);
		assertEquals(1, shadowOf(download).getResultCode());
		assertFalse(new File(folder("conversation"), "audio").exists());
	}

	/**
	 * Resolves the folder the app writes audio to, asking for 0 bytes of free space.
	 */
	private File folder(String path) {
		return UtilStorage.getStorageDirByMinFreeSpace(ctx, ".jalnotia.chineseconversation/" + path, 0, true);
	}

	/**
	 * Builds a fresh view for the row (convertView null), so the colour comes from adapter state
	 * rather than from what is on screen. A row counts as highlighted when its title uses
	 * background_purple_500_color.
	 */
	private boolean highlighted(ListPharseActivity list, int row) {
		TextView title = list.adapter.getView(row, null, list.listView).findViewById(R.id.tvkorean);
		return title.getCurrentTextColor() == ctx.getColor(R.color.background_purple_500_color);
	}
}
