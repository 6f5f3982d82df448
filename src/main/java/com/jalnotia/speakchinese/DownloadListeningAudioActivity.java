/*
 * Downloads a listening-audio zip from the URL in a GeneralEntry passed by intent and unzips it
 * into the fixed listening folder under SDCARD_FOLDER, whatever folder the entry names. onCreate
 * validates the entry, records the zip path in des and starts DownloadFile. That task copies the
 * stream to disk, extracts it and deletes the zip off the UI thread. Its progress and outcome
 * return through onProgressUpdate and onPostExecute, which set RST_CODE_OK or RST_CODE_FAIL and
 * close the activity.
 */
package com.jalnotia.speakchinese;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.UnZipTask;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.UtilLanguage;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadListeningAudioActivity extends Activity {

	TextView txtDownloadStatus;
	String des;
	DownloadFile download;
	ProgressBar progressBar;
	/**
	 * Both the zip's cache location and the extraction target are built from this one folder name.
	 */
	String mp3Folder = Def.SDCARD_MP3_LISTENING_FOLDER;
	GeneralEntry generalEntry = new GeneralEntry();
	/**
	 * Server-reported size, written by the worker and read on the UI thread for the percentage and
	 * the megabyte label.
	 */
	int fileLength;
	/**
	 * Bytes copied so far; equal to fileLength once the last read is counted.
	 */
	long total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_download_audio);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setLayout(UtilFunction.getSreenWidth(this, 0.9),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setFinishOnTouchOutside(false);
		generalEntry = (GeneralEntry) getIntent().getSerializableExtra(
				DefMessage.EXTRA_CATEFORY_ENTRY);
		// Without a usable URL there is nothing to download, so the caller receives RST_CODE_FAIL
		// at once.
		if (generalEntry == null || generalEntry.getUrlAudio() == null
				|| generalEntry.getUrlAudio().equals("")) {
			setResult(Def.RST_CODE_FAIL);
			finish();
			return;
		}
		// Places the zip in mp3Folder under SDCARD_FOLDER; the size argument is 3 MiB.
		File file = UtilStorage.createCacheFile(DownloadListeningAudioActivity.this,
				3 * 1048576L, Def.SDCARD_FOLDER,
				mp3Folder,
				Def.AUDIO_ZIP_FILENAME,
				false);
		// No setResult precedes this finish, so the caller sees the Activity default result code.
		if (file == null) {
			// Cant create cache folder
			finish();
			return;
		}
		des = file.getAbsolutePath();
		progressBar = findViewById(R.id.progressBar);
		txtDownloadStatus = findViewById(R.id.txtDownloadStatus);
		findViewById(R.id.tv_not_now).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After cancel(true) onPostExecute never runs, so the activity must finish itself
				// here.
				download.cancel(true);
				finish();
			}
		});
		download = new DownloadFile();
		download.execute();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the download is running
	}

	private class DownloadFile extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... sUrl) {
			File file = new File(des);
			// The output stream below needs an existing directory.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			String errorMessage = null;
			InputStream inputStream = null;
			try {
				// Any failure before the stream opens becomes error_downloading with inputStream
				// still null.
				URL url = new URL(generalEntry.getUrlAudio());
				URLConnection connection = url.openConnection();
				connection.connect();
				fileLength = connection.getContentLength();

				// This stream comes from a second connection made by openStream, separate from the
				// one that supplied the length.
				inputStream = new BufferedInputStream(url.openStream());
			} catch (Exception e) {
				errorMessage = getString(R.string.error_downloading);
			}
			if (inputStream != null) {
				OutputStream output = null;
				try {
					output = new FileOutputStream(des);

					byte data[] = new byte[Def.DEFAULT_BUFFER_SIZE];
					int count;

					// Cancellation is checked after every read, so a cancel from "not now" stops
					// writing and leaves a partial file, which is not unzipped but deleted below.
					while ((count = inputStream.read(data)) != -1
							&& !isCancelled()) {
						// For example, 524288 bytes read of a 2097152-byte file publishes 524288 *
						// 100 / 2097152 = 25.
						total += count;
						// publishing the progress....
						publishProgress((int) (total * 100 / fileLength));
						// writing data to file
						output.write(data, 0, count);
					}
					output.flush();
					// close streams
					output.close();
					inputStream.close();
					// The extraction directory is resolved from the same mp3Folder, with 5 MiB as
					// the space argument.
					File mp3Data = UtilStorage.getStorageDirByMinFreeSpace(
							DownloadListeningAudioActivity.this,
							Def.SDCARD_FOLDER
									+ File.separator
									+mp3Folder,
							5 * 1048576L, true);
					UnZipTask task = new UnZipTask(DownloadListeningAudioActivity.this,
							des, mp3Data.getAbsolutePath());
					if (!isCancelled()) {
						task.doUnzip();
					}
					// A finished extraction no longer needs the zip.
					file.delete();
				} catch (Exception e) {
					errorMessage = getString(R.string.error_downloading);
				} finally {
					// A failed read, write or unzip leaves neither stream open.
					IOUtils.closeQuietly(output);
					IOUtils.closeQuietly(inputStream);
				}
			}
			// Covers a failed copy or unzip and a cancelled task; deleting an already removed file
			// just returns false.
			if (errorMessage != null || isCancelled()) {
				file.delete();
			}
			return errorMessage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String errorMessage) {
			super.onPostExecute(errorMessage);
			// The error dialog is built only while the activity is not already finishing.
			if (errorMessage != null && !isFinishing()) {
				new AlertDialog.Builder(DownloadListeningAudioActivity.this)
						.setTitle(R.string.error_title)
						.setMessage(errorMessage)
						.setPositiveButton(
								getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										setResult(Def.RST_CODE_FAIL);
										finish();
									}
								}).setCancelable(false).show();
			} else {
				setResult(Def.RST_CODE_OK);
				finish();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressBar.setProgress(values[0]);
			// With fl at 1048576, 524288 of 2097152 bytes renders as "0.50MB / 2.00MB".
			float fl = 1024 * 1024;
			String fString = String.format("%.2f", total / fl) + "MB"
					+ " / "
					+ String.format("%.2f", fileLength / fl) + "MB";
			// When the count reaches the full length, extracting is shown and not now is hidden so
			// the unzip runs without a cancel option.
			if (total == fileLength && txtDownloadStatus != null) {
				txtDownloadStatus.setText(R.string.extracting);
				findViewById(R.id.tv_not_now).setVisibility(View.INVISIBLE);
			} else if (fString != null && txtDownloadStatus != null) {
				txtDownloadStatus.setText(fString);
			}
		}
	}
}
