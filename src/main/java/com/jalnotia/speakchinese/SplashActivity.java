/*
 * Shows the splash layout, initializes ads and the app language, and after 1.5 seconds switches to
 * the main thread through handlerStartUp to call startup(). startup() needs write-storage
 * permission. Without it, the permission is requested, and onRequestPermissionsResult calls
 * startup() again if it is granted or closes the screen if it is denied. With it, a start-up
 * database check runs through ServerDataController, and its reply opens HomeActivity and finishes
 * the splash.
 */
package com.jalnotia.speakchinese;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.UtilLanguage;
import com.jalnotia.speakchinese.common.WebserviceMess;
import com.jalnotia.speakchinese.controller.ServerDataController;
import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	/**
	 * Built while the activity is constructed, so it posts to the main thread's looper; the Timer
	 * thread sends to it so that startup() can request permissions and start activities.
	 */
	Handler handlerStartUp = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			startup();
			return false;
		}
	});

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		Util.changeSystemStatusBar(0, this);

		UtilFunction.fadein(this, R.id.lnSplash, 200);
		MobileAds.initialize(this,getString(R.string.admob_app_id));
		UtilLanguage.setLanguageCode(this);
		// After 1500 ms the timer thread sends an empty message; handleMessage never reads its
		// what value.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handlerStartUp.sendEmptyMessage(0);
			}
		}, 1500);
	}
	private void startup() {
		int requestWritePermission = ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (requestWritePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(SplashActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		} else {
			WebserviceMess mess = new WebserviceMess();
			mess.setMessId(Def.MESS_ID_CHECK_DB_ON_START_UP);
			// The handler does not read the message it gets: any reply from the controller opens
			// HomeActivity.
			ServerDataController controller = new ServerDataController(this, new Handler(new Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					startMainActivity();
					return false;
				}
			}), mess);
			// THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting on
			// AsyncTask's default serial queue.
			controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}


	}

	private void startMainActivity() {
		Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
		// Finishing here drops the splash from the back stack, so Back on the home screen does not
		// return to it.
		finish();
	}

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 110;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
			// Re-checks the permission instead of reading grantResults, so an empty result array
			// from a cancelled request counts as a denial and is never indexed.
			if (ContextCompat.checkSelfPermission(SplashActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				startup();
			} else {
				finish();
			}
		}
		break;
		}
	}

}
