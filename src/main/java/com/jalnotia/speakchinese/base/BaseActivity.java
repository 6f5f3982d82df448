/*
 * Base activity that loads the shared app list each time a screen starts and may show an ad when
 * the screen closes. A subclass calls initAds after setting its layout, because the banner
 * container is looked up by id, to pick a banner, a full-screen ad, app-promotion screens and a
 * closing animation. These choices are kept in fields that finish and displayAds read later. On
 * finish, when online, displayAds shows a loaded interstitial, or, if app ads are on, a rating
 * screen or a promotion for an uninstalled app from DefJalnotiaApp.appList.
 */
package com.jalnotia.speakchinese.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.awabeapp.AdmodJalnotiaAppActivity;
import com.jalnotia.speakchinese.awabeapp.AppEntry;
import com.jalnotia.speakchinese.awabeapp.JalnotiaAppController;
import com.jalnotia.speakchinese.awabeapp.DefJalnotiaApp;
import com.jalnotia.speakchinese.awabeapp.RatingJalnotiaAppActivity;
import com.jalnotia.speakchinese.common.AdsUtil;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.UtilRandom;
import com.jalnotia.speakchinese.common.WebserviceMess;
import com.jalnotia.speakchinese.controller.ReferenceControl;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class BaseActivity extends Activity {
	protected InterstitialAd interstitial;
	// is show admod full?
	protected boolean isShowFullAds = false;
	// is show admodapp?
	protected boolean isShowAdsApp = false;
	// is eneble eninmation back
	protected boolean isAnimationBack = false;
	
	@Override
	protected void onStart() {
		getAppList();
		super.onStart();
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void finish() {
		// Offline, the screen closes without any ad, but the closing animation still plays if
		// enabled.
		if (!UtilFunction.isOnline(BaseActivity.this)) {
			super.finish();
			if (isAnimationBack)
				overridePendingTransition(R.animator.open_main, R.animator.close_next);
			return;
		}
		// The ad or rating activity is started before super.finish(), so it opens while this
		// screen is being closed.
		displayAds();
		super.finish();
		if (isAnimationBack)
			overridePendingTransition(R.animator.open_main, R.animator.close_next);
	}
	
	/**
	 * Get app list
	 */
	private void getAppList() {
		// get app list
		if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0) {
			return;
		}
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(0);
		JalnotiaAppController controller = new JalnotiaAppController(
				BaseActivity.this, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						ArrayList<AppEntry> listAppEntry = (ArrayList<AppEntry>) ((WebserviceMess) msg.obj)
								.getData();
						DefJalnotiaApp.appList = listAppEntry;
						return false;
					}
				}), mess);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	protected void initAds(boolean isUsingAdsBaner, boolean isShowFullAd, boolean isShowAppAd, boolean isAnimationFinish) {
		this.isShowFullAds = isShowFullAd;
		this.isShowAdsApp = isShowAppAd;
		this.isAnimationBack = isAnimationFinish;
		// add AdMod banner
		if (isUsingAdsBaner) {
			AdsUtil.addAdMob(BaseActivity.this, findViewById(R.id.lnAdmob));
		}
		
		if (isShowFullAd) {
			// With Def.NUM_RANDOM_ADS at 3, draws of 0, 1 or 2 skip loading the interstitial, so
			// interstitial stays null and displayAds falls back to app ads.
			int random = UtilRandom.random(0, 9);
			if (random < Def.NUM_RANDOM_ADS) {
				return;
			}
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admod_id_full));
			Bundle extras = new Bundle();
			// Caps ad content at the PG rating; AdsUtil.addAdMob builds the same request for
			// banners.
			extras.putString("max_ad_content_rating", "PG");
			AdRequest adRequest = new AdRequest.Builder()
					.tagForChildDirectedTreatment(false)
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.addTestDevice(Def.DEVICE_TEST_AD_ID)
					.build();
			interstitial.loadAd(adRequest);
		}
	}
	
	/**
	 * Priority: a loaded interstitial wins. Otherwise, and only when isShowAdsApp is set, the
	 * rating screen comes first once ReferenceControl's app-ad count exceeds
	 * Def.NUM_ADS_APP_TO_RATING (2, so 3 or more) and the app is unrated. Next comes a promotion
	 * for an uninstalled app, and last the rating screen again if the app is unrated. When none of
	 * these apply, nothing is shown.
	 */
	public void displayAds() {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		} else if(isShowAdsApp){

			AppEntry appEntry = getAppEntryAdmod(BaseActivity.this);
			if (ReferenceControl.getNumAdsApp(BaseActivity.this) > Def.NUM_ADS_APP_TO_RATING && ReferenceControl.isRatedApp(BaseActivity.this) == false) {
				startActivity(new Intent(BaseActivity.this, RatingJalnotiaAppActivity.class));
			} else if (appEntry != null) {
				Intent intent = new Intent(BaseActivity.this, AdmodJalnotiaAppActivity.class);
				intent.putExtra("EXTRA_APP_ENTRY", appEntry);
				startActivity(intent);
			} else if(!ReferenceControl.isRatedApp(BaseActivity.this) && isShowAdsApp){
				startActivity(new Intent(BaseActivity.this, RatingJalnotiaAppActivity.class));
			}
		}
		
	}
	
	/**
	 * Returns the first app, in list order, that is not installed and whose ReferenceControl int
	 * value keyed by its package name is below 1. It returns null when the list is null or empty,
	 * or when no app qualifies.
	 */
	private AppEntry getAppEntryAdmod(Context context) {
		AppEntry appEntry = null;
		if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.size() == 0) {
			return null;
		}
		for (AppEntry app : DefJalnotiaApp.appList) {
			if (UtilFunction.isAppInstall(context, app.getStrpackage()) == false) {
				if (ReferenceControl.getIntValue(context, app.getStrpackage()) < 1) {
					appEntry = app;
					break;
				}
			}
		}
		return appEntry;
	}
}
