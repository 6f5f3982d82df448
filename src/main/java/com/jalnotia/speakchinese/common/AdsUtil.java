/*
 * Builds and loads a smart-size AdMob banner into a given container, first removing whatever the
 * container held, and returns the banner. It returns null for a null container, and when offline
 * it hides the container's parent and also returns null.
 */
package com.jalnotia.speakchinese.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotia.speakchinese.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdsUtil {
	/**
	 * Adds an AdMob banner to the layout, or hides the layout's parent when offline.
	 */
	public static AdView addAdMob(final Activity context, final ViewGroup layout) {
		if (layout == null) {
			return null;
		}
		if (UtilFunction.isOnline(context) == false) {
			// hide banner
			((ViewGroup) layout.getParent()).setVisibility(View.GONE);
			return null;
		}
		// remove cũ
		layout.removeAllViews();
		// add mới
		AdView mAdView = new AdView(context);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(context.getString(R.string.admod_id_banner));
		// The banner fills the container's width and takes its height from the ad.
		ViewGroup.LayoutParams layparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		                                         ViewGroup.LayoutParams.WRAP_CONTENT);
		mAdView.setLayoutParams(layparam);
		// add
		layout.addView(mAdView);
		
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "PG");
		AdRequest adRequest = new AdRequest.Builder()
				.tagForChildDirectedTreatment(false)
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.addTestDevice(Def.DEVICE_TEST_AD_ID)
				.build();
		mAdView.loadAd(adRequest);
		return mAdView;
	}
	
	
}
