/*
 * Runs a bookmark-independent database request on a background thread and hands the result back to
 * a Handler. The caller builds the task with a context, a Handler and a request message, may call
 * setProgressBar before execute so that onPreExecute shows a dialog, and then runs it.
 * doInBackground picks a helper by the request's message id, and each helper wraps a ReadDB result
 * in a new WebserviceMess with the same id. onPostExecute posts that object to the Handler unless
 * the task was cancelled, then closes the dialog. The start-up id instead checks for the local
 * database file and copies the bundled "data" assets to storage when the file is absent.
 */
package com.jalnotia.speakchinese.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.common.WebserviceMess;
import com.jalnotia.speakchinese.database.ReadDB;

import java.io.File;

public class ServerDataController extends AsyncTask<Void, Void, Object> {
	protected final static String TAG = "ServerDataController";

	private final Context context;
	private final Handler handler;
	private final WebserviceMess reqMessage;
	private ProgressDialog progress = null;
	private String progressTitle;
	private String progressContent;

	/**
	 * Read only in onPreExecute, so it has no effect unless a setProgressBar overload runs before
	 * execute.
	 */
	private Boolean showProgressBar;

	public ServerDataController(Context context, Handler handler,
			WebserviceMess reqMessage) {
		super();
		this.context = context;
		this.handler = handler;
		this.reqMessage = reqMessage;
		showProgressBar = false;
		System.gc();
	}

	public void setProgressBar(String progressTitle, String progressContent) {
		showProgressBar = true;
		this.progressTitle = progressTitle;
		this.progressContent = progressContent;
	}

	/**
	 * Resolves the string resource at once through context, so context must be non-null here.
	 */
	public void setProgressBar(String progressTitle, int resIDProgressContent) {
		showProgressBar = true;
		this.progressTitle = progressTitle;
		this.progressContent = context.getString(resIDProgressContent);
	}

	@Override
	protected void onPreExecute() {
		// If the dialog cannot be built, the method returns early and skips super.onPreExecute;
		// progress then stays null and dismissDialog does nothing.
		try {
			progress = new ProgressDialog(context);
		} catch (Exception e) {
			return;
		}
		if (showProgressBar) {
			progress.setTitle(progressTitle);
			progress.setMessage(progressContent);
			progress.show();
			// The dialog is not cancelable by the user, so the listener below runs only if the
			// dialog is cancelled from code; it then stops the task and closes the dialog.
			progress.setCancelable(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					ServerDataController.this.cancel(true);
					dismissDialog();
				}
			});
		}
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (handler != null) {
			// The Message's what is the request id, so a Handler can switch on the same id it
			// sent, and obj carries the WebserviceMess built in doInBackground.
			Message m = handler.obtainMessage(reqMessage.getMessId());
			m.obj = result;
			m.sendToTarget();
		}
		// The dialog is dismissed only after the message is queued, so it stays visible until the
		// result is on its way.
		dismissDialog();
	}

	private void dismissDialog() {
		if (progress != null) {
			// a finishing activity has already lost its window
			if (context != null && context instanceof Activity
					&& ((Activity) context).isFinishing()) {
				return;
			}
			try {
				progress.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		// An id that matches no case returns this fresh WebserviceMess, whose message id is not
		// copied from the request.
		WebserviceMess result = new WebserviceMess();
		switch (reqMessage.getMessId()) {
		case 0:
			result = getListPhraseCommunicate();
			break;
		case Def.MESS_ID_CHECK_DB_ON_START_UP:
			result = homeCopyDB();
			break;
		case Def.MESS_ID_GET_LIST_CATEGORY_CONVERSATION:
			result = getListCategoryCommunicate();
			break;
		case Def.MESS_ID_GET_ALL_LIST_CONVERSATION_PHRASE:
			result = getAllListPharse();
			break;
		case Def.MESS_ID_GET_LIST_CATEGORY_LISTENING:
			result = getListCategoryListening();
			break;
		case Def.MESS_ID_GET_ALL_LIST_LISTENING_TOPIC:
			result = getListListeningPhrase();
			break;
		default:
			break;
		}
		return result;
	}

	private WebserviceMess getListCategoryListening() {
		WebserviceMess result = new WebserviceMess();
		result.setMessId(reqMessage.getMessId());

		// The request data must be an Integer; null or any other type throws here on the
		// background thread.
		int catId = (Integer) reqMessage.getData();
		ReadDB db = new ReadDB(context);
		result.setData(db.getListCategoryListening(catId));
		return result;
	}

	private WebserviceMess getListListeningPhrase() {
		WebserviceMess result = new WebserviceMess();
		result.setMessId(reqMessage.getMessId());

		int catId = (Integer) reqMessage.getData();
		ReadDB db = new ReadDB(context);
		result.setData(db.getListListeningPhrase(catId));
		return result;
	}

	private WebserviceMess getAllListPharse() {
		WebserviceMess result = new WebserviceMess();
		result.setMessId(reqMessage.getMessId());

		ReadDB db = new ReadDB(context);
		result.setData(db.getAllListPharse());

		return result;
	}

	private WebserviceMess getListPhraseCommunicate() {
		WebserviceMess result = new WebserviceMess();
		result.setMessId(reqMessage.getMessId());

		int catId = (Integer) reqMessage.getData();
		ReadDB db = new ReadDB(context);

		result.setData(db.getConversationDetail(catId));
		return result;
	}

	private WebserviceMess getListCategoryCommunicate() {
		WebserviceMess result = new WebserviceMess();
		result.setMessId(reqMessage.getMessId());

		int catId = (Integer) reqMessage.getData();
		ReadDB db = new ReadDB(context);

		result.setData(db.getListCategory(catId));
		return result;
	}

	private WebserviceMess homeCopyDB() {
		WebserviceMess result = new WebserviceMess();
		result.setMessId(reqMessage.getMessId());
		// RST_CODE_OK is returned both when the database already exists and after a copy;
		// RST_CODE_FAIL_SDCARD means no storage directory had the required free space.
		result.setErrorCode(Def.RST_CODE_OK);

		// A non-null file for the new database name ends the check at once with RST_CODE_OK, and
		// nothing is copied.
		File f = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER
				+ File.separator
				+ Def.SDCARD_DATA_FOLDER, Def.SDCARD_DB_COMMUNICATE_NEW);
		if (f != null) {
			return result;
		}

		// needs at least 2 MB of free space
		File bankDir = UtilStorage.getStorageDirByMinFreeSpace(context,
				Def.SDCARD_FOLDER, 2097152L, true);
		if (bankDir == null) {
			result.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
			return result;
		}

		// Copies the "data" asset path into the chosen directory; the old database file is removed
		// only after this copy.
		UtilStorage.copyFileOrDir(context.getAssets(), context,
				"data", bankDir.getAbsolutePath());

		deleteDBOld();

		return result;
	}

	/**
	 * Does nothing when getCacheFile finds no file for the old database name; the return value of
	 * delete is ignored.
	 */
	private void deleteDBOld() {
		File f = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER
				+ File.separator
				+ Def.SDCARD_DATA_FOLDER, Def.SDCARD_DB_COMMUNICATE_OLD);
		if (f != null) {
			f.delete();
		}
	}
}
