/*
 * Base for app-compat screens where back simply closes the screen, and where a subclass can call
 * getAppList to fill the shared DefJalnotiaApp.appList through a JalnotiaAppController run on the
 * AsyncTask thread pool, its result arriving through a Handler callback.
 */
package com.jalnotia.speakchinese.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnotia.speakchinese.awabeapp.AppEntry;
import com.jalnotia.speakchinese.awabeapp.JalnotiaAppController;
import com.jalnotia.speakchinese.awabeapp.DefJalnotiaApp;
import com.jalnotia.speakchinese.common.WebserviceMess;

import java.util.ArrayList;

public class BaseActionBarActivity extends AppCompatActivity {
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Get app list
	 */
	protected void getAppList() {
		// get app list
		if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0) {
			// A non-empty list already loaded by any screen is reused, so a request is sent only
			// while the list is null or empty.
			return;
		}
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(0);
		JalnotiaAppController controller = new JalnotiaAppController(
				BaseActionBarActivity.this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				ArrayList<AppEntry> listAppEntry = (ArrayList<AppEntry>) ((WebserviceMess) msg.obj)
						.getData();
				DefJalnotiaApp.appList = listAppEntry;
				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing by default.
				return false;
			}
		}), mess);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
}
