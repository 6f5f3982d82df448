/*
 * Robolectric tests of the listening screens. openFirstTopic opens listening level 1 from the home
 * menu and taps its first topic. The tests then check the detail screen's title and phrase rows,
 * the audio download and playback, the next and previous topic buttons, and the offline toast.
 * Offline is simulated by clearing the active network before the menu tap. phrases() joins every
 * row title with '|', so a whole topic compares as one string.
 */
package com.jalnotia.speakchinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {

	/**
	 * Set by openFirstTopic; the offline test reads a string resource through it.
	 */
	private HomeActivity home;

	/** Listening level 1 from the menu, then a tap on its first topic. */
	private ListeningDetailActivity openFirstTopic(boolean online) {
		home = AppDriver.launchHome().get();
		if (!online) {
			// A null active network stands for no connection.
			shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		home.findViewById(R.id.menu_listening_l1).performClick();
		AppDriver.run(300);
		// The list is accepted only once its first title is 数字, level 1's first topic.
		ListView topics = AppDriver.waitFor(() -> {
			ListView list = home.findViewById(R.id.listcategory);
			return list.getAdapter() != null && "数字".equals(title(list.getAdapter(), 0)) ? list : null;
		});
		AppDriver.waitFor(() -> topics.getChildAt(0)).findViewById(R.id.item_general).performClick();
		return AppDriver.follow(home, ListeningDetailActivity.class);
	}

	private static String title(ListAdapter adapter, int i) {
		return ((GeneralEntry) adapter.getItem(i)).getTitle();
	}

	/**
	 * Yields null until the detail adapter exists; the first topic gives
	 * "一、二、三|我有两个哥哥。|今天是十月一号。|".
	 */
	private static String phrases(ListeningDetailActivity detail) {
		return AppDriver.waitFor(() -> {
			ListAdapter adapter = detail.listView.getAdapter();
			if (adapter == null) {
				return null;
			}
			StringBuilder titles = new StringBuilder();
			for (int i = 0; i < adapter.getCount(); i++) {
				titles.append(title(adapter, i)).append('|');
			}
			return titles.toString();
		});
	}

	@Test
	public void topicRowOpensItsPhrases() {
		ListeningDetailActivity detail = openFirstTopic(true);
		assertEquals("数字", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("一、二、三|我有两个哥哥。|今天是十月一号。|", phrases(detail));
	}

	@Test
	public void downloadScreenFetchesTheZipAndATappedPhrasePlaysIt() throws Exception {
		AppDriver.serve("/listening/audio/11.zip", AppDriver.audioZip(11, 101, 102, 103));
		ListeningDetailActivity detail = openFirstTopic(true);
		// Online with no audio stored, the detail screen starts the download screen for topic 11.
		DownloadListeningAudioActivity download = AppDriver.follow(detail, DownloadListeningAudioActivity.class);
		AppDriver.waitFor(download::isFinishing);
		assertEquals(200, shadowOf(download).getResultCode());
		// After extraction, 103.mp3 must lie under listening/11.
		assertNotNull(UtilStorage.getCacheFile(detail, ".jalnotia.chineseconversation/listening/11", "103.mp3"));

		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		phrases(detail);
		AppDriver.waitFor(() -> detail.listView.getChildAt(1)).findViewById(R.id.ln_item_phrase).performClick();
		// A tapped row plays through the activity's own mp with a data source set. Its title turns
		// background_red_500_color, and no other screen is started.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(detail.mp).getState());
		assertNotNull(shadowOf(detail.mp).getDataSource());
		TextView tapped = detail.adapter.getView(1, null, detail.listView).findViewById(R.id.tvkorean);
		assertEquals(detail.getColor(R.color.background_red_500_color), tapped.getCurrentTextColor());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void notNowWhileDownloadingExtractsNothing() throws Exception {
		ListeningDetailActivity detail = openFirstTopic(true);
		// The archive for this topic is written to listening/audio, the file watched below.
		File listening = UtilStorage.getStorageDirByMinFreeSpace(detail, ".jalnotia.chineseconversation/listening", 0, true);
		AppDriver.tapNotNowHalfway("/listening/audio/11.zip", AppDriver.audioZip(11, 101, 102, 103),
				() -> AppDriver.follow(detail, DownloadListeningAudioActivity.class), new File(listening, "audio"));
		assertFalse(new File(listening, "11/101.mp3").exists());
	}

	@Test
	public void nextAndPreviousMoveWithinTheLevelsTopics() {
		ListeningDetailActivity detail = openFirstTopic(true);
		phrases(detail);
		View previous = detail.findViewById(R.id.btn_previous);
		View next = detail.findViewById(R.id.btn_next);
		// Previous is hidden on the first topic. After next, 颜色 is shown with next hidden, so
		// level 1 has two topics here.
		assertEquals(View.INVISIBLE, previous.getVisibility());

		next.performClick();
		assertEquals("颜色", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		// The title changes at once but the rows load later, so the test waits until the first
		// phrase starts with 天空.
		AppDriver.waitFor(() -> phrases(detail).startsWith("天空"));
		assertEquals("天空是蓝色的。|我喜欢红色。|这件衣服是白色的。|", phrases(detail));
		assertEquals(View.VISIBLE, previous.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());

		previous.performClick();
		AppDriver.waitFor(() -> phrases(detail).startsWith("一"));
		detail.findViewById(R.id.img_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void offlineShowsTheNoInternetToastInsteadOfTheDownload() {
		ListeningDetailActivity detail = openFirstTopic(false);
		phrases(detail);
		assertEquals(home.getString(R.string.no_internet_connect_download_audio), ShadowToast.getTextOfLatestToast());
		// Offline, the download screen is not started and only the toast is shown.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
