/*
 * Checks the app's helpers under Robolectric: random bounds, storage lookups, the
 * ServerDataController request-and-answer path, bookmark merging in BookMarkDB and the unzip
 * guard. ask runs a ServerDataController on the thread-pool executor and waits for its answer on a
 * main-looper Handler, keyed by the request id. The small helpers build GeneralEntry rows and pull
 * ids out of results so that lists can be compared compactly.
 */
package com.jalnotia.speakchinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnotia.speakchinese.common.UnZipTask;
import com.jalnotia.speakchinese.common.UtilRandom;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.common.WebserviceMess;
import com.jalnotia.speakchinese.controller.ServerDataController;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void randomStaysInInclusiveBoundsAndAvoidsCurrent() {
		Set<Integer> drawn = new HashSet<>();
		Set<Integer> picked = new HashSet<>();
		// 300 draws make it all but certain that each of the three values turns up.
		for (int i = 0; i < 300; i++) {
			drawn.add(UtilRandom.random(3, 5));
			picked.add(UtilRandom.getRandomIndex(4, 3, 5));
		}
		assertEquals(new HashSet<>(Arrays.asList(3, 4, 5)), drawn);
		// getRandomIndex never returns the current index 4 while 3 and 5 are available. With min,
		// max and current all 2 there is no other choice, so 2 comes back.
		assertEquals(new HashSet<>(Arrays.asList(3, 5)), picked);
		assertEquals(2, UtilRandom.getRandomIndex(2, 2, 2));
	}

	@Test
	public void storageLookups() throws Exception {
		// getCacheFile yields null while the file is missing, and the file itself once it exists
		// under getFilesDir.
		assertNull(UtilStorage.getCacheFile(app, "box", "a.txt"));
		File file = new File(app.getFilesDir(), "box/a.txt");
		file.getParentFile().mkdirs();
		file.createNewFile();
		assertEquals(file, UtilStorage.getCacheFile(app, "box", "a.txt"));

		// No storage can offer Long.MAX_VALUE free bytes, so the result is null. With a zero
		// minimum, the folder is created and returned.
		assertNull(UtilStorage.getStorageDirByMinFreeSpace(app, "made", Long.MAX_VALUE, true));
		File dir = UtilStorage.getStorageDirByMinFreeSpace(app, "made", 0, true);
		assertTrue(dir.isDirectory());
		assertEquals("made", dir.getName());
	}

	@Test
	public void serverDataControllerAnswersUnderTheRequestId() {
		assertEquals(200, ask(4, null).getErrorCode());
		File copied = new File(app.getExternalFilesDir(null), ".jalnotia.chineseconversation/data/chinese_conversation_v1.db");
		assertTrue(copied.isFile());
		// Back-dating the copy and asking again shows that request 4 leaves an existing database
		// file untouched.
		copied.setLastModified(1000);
		ask(4, null);
		assertEquals(1000, copied.lastModified());

		assertEquals(Arrays.asList(1, 2), ids(ask(5, 1)));
		List<GeneralEntry> phrases = entries(ask(0, 1));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), ids(phrases));
		assertEquals("nǐ hǎo!", phrases.get(0).getPinyin());
		assertEquals("", phrases.get(2).getTranslate());
		assertEquals(Arrays.asList(11, 12), ids(ask(7, 1)));
		// Each request takes an id in its data, and the expected id lists are those of the bundled
		// database; for example, request 0 for id 1 gives six phrases, the third of them with an
		// empty translation.
		assertEquals(Arrays.asList(101, 102, 103), ids(ask(11, 11)));
		WebserviceMess unknown = ask(99, 1);
		assertNull(unknown.getData());
		// An unknown request id still gets an answer, with no data and a message id of 0.
		assertEquals(0, unknown.getMessId());
	}

	@Test
	public void bookmarkFlagsKeepOneRowPerWordAndType() {
		BookMarkDB db = new BookMarkDB(app);
		db.addBookmarkEntry(phrase(1, 0, true, 2));
		// The same id and type replace the row, and the later star of 4 is what setBookmark
		// reports below. Type 1 for the same id is a separate row, so there are three rows in all.
		db.addBookmarkEntry(phrase(1, 0, true, 4));
		db.addBookmarkEntry(phrase(1, 1, true, 0));
		db.addBookmarkEntry(phrase(2, 0, true, 0));
		assertEquals(3, db.getAllBookMarkEntry().size());
		db.removeRemindEntry(phrase(2, 0, true, 0));
		// Removing a reminder clears the flag but keeps the row, so the count stays at 3 and only
		// the two id-1 rows still remind.
		assertEquals(3, db.getAllBookMarkEntry().size());
		assertEquals(Arrays.asList(1, 1), ids(db.getAllRemindEntry()));

		ArrayList<GeneralEntry> shown = new ArrayList<>(Arrays.asList(
				phrase(1, 0, false, 0), phrase(2, 0, true, 0), phrase(3, 0, true, 5)));
		// setBookmark overwrites each shown entry's remind flag and star from its stored row. Id 1
		// becomes reminded with 4 stars and id 2 loses its flag; id 3 has no row, so it ends not
		// reminded but keeps its own 5 stars.
		db.setBookmark(shown);
		assertTrue(shown.get(0).isRemind());
		assertEquals(4, shown.get(0).getStar());
		assertFalse(shown.get(1).isRemind());
		assertFalse(shown.get(2).isRemind());
		assertEquals(5, shown.get(2).getStar());
	}

	@Test
	public void categoryProgressIsAppliedToItsCategory() {
		GeneralEntry saved = new GeneralEntry();
		saved.setId(2);
		saved.setStar(3);
		saved.setScore(7);
		saved.setPassed(true);
		saved.setPositionPassed(4);
		BookMarkDB db = new BookMarkDB(app);
		db.addCategoryBookmark(saved);
		GeneralEntry one = new GeneralEntry();
		one.setId(1);
		GeneralEntry two = new GeneralEntry();
		two.setId(2);
		// Only category 2 has saved progress, and it is copied onto entry two; entry one gets "not
		// passed" and position -1.
		db.setCategoryBookMark(new ArrayList<>(Arrays.asList(one, two)));
		assertEquals(3, two.getStar());
		assertEquals(7, two.getScore());
		assertTrue(two.isPassed());
		assertEquals(4, two.getPositionPassed());
		assertFalse(one.isPassed());
		assertEquals(-1, one.getPositionPassed());
	}

	@Test
	public void unzipRefusesEntriesOutsideTheTarget() throws Exception {
		File target = new File(app.getFilesDir(), "unzip");
		File good = new File(app.getFilesDir(), "good.zip");
		write(good, AppDriver.audioZip(5, 1, 2));
		assertTrue(new UnZipTask(app, good.getPath(), target.getPath()).doUnzip());
		// The archive built by AppDriver.audioZip(5, 1, 2) unpacks to 5/2.mp3 under the target
		// folder.
		assertTrue(new File(target, "5/2.mp3").isFile());

		File bad = new File(app.getFilesDir(), "bad.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bad))) {
			// This entry name climbs out of the target with "..", so doUnzip must return false and
			// write nothing beside the target folder.
			zip.putNextEntry(new ZipEntry("../x"));
			zip.write(1);
		}
		assertFalse(new UnZipTask(app, bad.getPath(), target.getPath()).doUnzip());
		assertFalse(new File(app.getFilesDir(), "x").exists());
	}

	private WebserviceMess ask(int id, Integer data) {
		WebserviceMess request = new WebserviceMess();
		request.setMessId(id);
		request.setData(data);
		Message[] answer = new Message[1];
		new ServerDataController(app, new Handler(Looper.getMainLooper(), msg -> {
			// The looper recycles a message once it has been handled, so a copy is kept for
			// reading after the wait.
			answer[0] = Message.obtain(msg);
			return true;
		}), request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The answer's what field must equal the request id, and its obj carries the
		// WebserviceMess reply.
		assertEquals(id, AppDriver.waitFor(() -> answer[0]).what);
		return (WebserviceMess) answer[0].obj;
	}

	@SuppressWarnings("unchecked")
	private static List<GeneralEntry> entries(WebserviceMess mess) {
		return (List<GeneralEntry>) mess.getData();
	}

	private static List<Integer> ids(WebserviceMess mess) {
		return ids(entries(mess));
	}

	private static List<Integer> ids(List<GeneralEntry> list) {
		List<Integer> ids = new ArrayList<>();
		for (GeneralEntry e : list) {
			ids.add(e.getId());
		}
		return ids;
	}

	private static GeneralEntry phrase(int id, int type, boolean remind, int star) {
		GeneralEntry e = new GeneralEntry();
		e.setId(id);
		e.setType(type);
		e.setRemind(remind);
		e.setStar(star);
		return e;
	}

	private static void write(File file, byte[] bytes) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}
}
