package com.jalnotia.speakchinese.awabeapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the app list off the main thread, chosen by the request's message id, and posts the result
 * to the handler under that same id.
 */
public class JalnotiaAppController extends AsyncTask<Void, Void, Object> {
	protected final static String TAG = "JalnotiaAppController";

	private final Context context;
	private final Handler handler;
	private final WebserviceMess reqMessage;

	public JalnotiaAppController(Context context, Handler handler,
			WebserviceMess reqMessage) {
		super();
		this.context = context;
		this.handler = handler;
		this.reqMessage = reqMessage;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (handler != null) {
			Message m = handler.obtainMessage(reqMessage.getMessId());
			m.obj = result;
			m.sendToTarget();
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		WebserviceMess result = new WebserviceMess();
		switch (reqMessage.getMessId()) {
		case 0:
			result = getAppList();
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Reads table app(_id, package, name, description) of the downloaded app-list database; the
	 * list is empty when the file is absent or unreadable.
	 */
	private WebserviceMess getAppList() {
		WebserviceMess result = new WebserviceMess();
		result.setMessId(reqMessage.getMessId());

		ArrayList<AppEntry> list = new ArrayList<>();
		File f = UtilStorage.getCacheFile(context, "com.jalnotia",
				context.getString(R.string.sdcard_jalnotia_db_new));
		if (f != null) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null,
						SQLiteDatabase.OPEN_READONLY);
				cursor = db.query("app", new String[] { "package", "name", "description" },
						null, null, null, null, "_id");
				while (cursor.moveToNext()) {
					AppEntry entry = new AppEntry();
					entry.setStrpackage(cursor.getString(0));
					entry.setName(cursor.getString(1));
					entry.setDescription(cursor.getString(2));
					list.add(entry);
				}
			} catch (Exception e) {
				// a broken or half-written file gives an empty list
				list.clear();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		result.setData(list);
		return result;
	}
}
