package com.jalnotia.speakchinese;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test host helpers: drives the app from its launcher screen as a user would, lets the main looper
 * and the app's worker threads run, and serves files on the loopback server that the
 * speakchinese.server setting points at.
 */
public final class AppDriver {
	static final java.net.URI SERVER = java.net.URI.create(System.getProperty("speakchinese.server"));
	static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
	/** Paths whose body stops halfway until the latch opens. */
	static final Map<String, CountDownLatch> HELD = new ConcurrentHashMap<>();
	private static HttpServer server;

	private AppDriver() {
	}

	/** SplashActivity, storage permission granted, database copied, then HomeActivity. */
	public static ActivityController<HomeActivity> launchHome() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowActivity shadowSplash = shadowOf(splash.get());
		ShadowActivity.PermissionsRequest request = waitFor(shadowSplash::getLastRequestedPermission);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent home = waitFor(() -> {
			Intent started = shadowSplash.getNextStartedActivity();
			return started != null && started.getComponent() != null ? started : null;
		});
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
		run(300);
		return controller;
	}

	/**
	 * Category 1 saved as passed, as the learn-test does at its end, and the given phrases' audio
	 * files in place; then its row on the home screen opens its phrase list.
	 */
	public static ListPharseActivity openPhraseList(int... audio) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GeneralEntry passed = new GeneralEntry();
		passed.setId(1);
		passed.setPassed(true);
		new BookMarkDB(context).addCategoryBookmark(passed);
		File folder = UtilStorage.getStorageDirByMinFreeSpace(context, ".jalnotia.chineseconversation/conversation/1", 0, true);
		for (int id : audio) {
			new File(folder, id + ".mp3").createNewFile();
		}
		HomeActivity home = launchHome().get();
		firstCategoryRow(home).findViewById(R.id.item_general).performClick();
		ListPharseActivity list = follow(home, ListPharseActivity.class);
		waitFor(() -> list.adapter);
		return list;
	}

	public static View firstCategoryRow(HomeActivity home) {
		return waitFor(() -> {
			ListView rows = home.findViewById(R.id.listcategory);
			return rows == null ? null : rows.getChildAt(0);
		});
	}

	/** The copied database loses the phrases of the given category. */
	public static void clearPhrases(int category) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Util.getDatabaseCommunicatePath(RuntimeEnvironment.getApplication()), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DELETE FROM conversation_detail WHERE category_id = ?", new Object[] { category });
		db.close();
	}

	/** Starts the activity that the given one started last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		return followController(from, type).get();
	}

	public static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent() + ", not " + type.getName());
		}
		ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
		run(300);
		return activity;
	}

	/**
	 * Lets real time pass for threads and timers while the main looper runs its tasks; its clock moves
	 * on by at least as much.
	 */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		long clockEnd = SystemClock.uptimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < clockEnd);
	}

	public static <T> T waitFor(Supplier<T> value) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			T result = value.get();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			step();
		}
		throw new AssertionError("timed out");
	}

	private static void step() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	public static void screenshot(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Serves bytes at the speakchinese.server address + path. */
	public static synchronized void serve(String path, byte[] body) throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(SERVER.getHost(), SERVER.getPort()), 0);
			server.createContext("/", exchange -> {
				byte[] data = FILES.get(exchange.getRequestURI().getPath());
				CountDownLatch held = HELD.get(exchange.getRequestURI().getPath());
				exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
				if (data != null) {
					int half = held == null ? data.length : data.length / 2;
					exchange.getResponseBody().write(data, 0, half);
					exchange.getResponseBody().flush();
					try {
						if (held != null) {
							held.await(15, TimeUnit.SECONDS);
						}
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					exchange.getResponseBody().write(data, half, data.length - half);
				}
				exchange.close();
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		FILES.put(SERVER.getPath() + path, body);
	}

	/**
	 * Serves the zip at path followed by as many padding bytes, which zip readers skip, and holds it
	 * halfway, just past the zip, until the download screen has taken that half and its not-now
	 * button is tapped; then lets the rest arrive and waits until the screen has removed the archive.
	 */
	public static void tapNotNowHalfway(String path, byte[] zip, Supplier<Activity> download, File archive) throws Exception {
		CountDownLatch held = new CountDownLatch(1);
		HELD.put(SERVER.getPath() + path, held);
		serve(path, Arrays.copyOf(zip, 2 * zip.length + 2));
		Activity screen = download.get();
		ProgressBar bar = screen.findViewById(R.id.progressBar);
		waitFor(() -> bar.getProgress() >= 49);
		screen.findViewById(R.id.tv_not_now).performClick();
		held.countDown();
		waitFor(() -> !archive.exists());
	}

	/** A zip holding folder/<id>.mp3 for each id. */
	public static byte[] audioZip(int folder, int... ids) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int id : ids) {
				zip.putNextEntry(new ZipEntry(folder + "/" + id + ".mp3"));
				zip.write(("audio " + id).getBytes("UTF-8"));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
