/*
 * Shows the rating prompt. Rate opens this app's own store page, records through ReferenceControl
 * that the app was rated, and closes; Later only closes and records nothing.
 */
package com.jalnotia.speakchinese.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.controller.ReferenceControl;

/**
 * Asks the user to rate this app; once rated it is not asked again.
 */
public class RatingJalnotiaAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating_jalnotia_app);

		findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilFunction.gotoAppMarket(RatingJalnotiaAppActivity.this, getPackageName());
				// The flag is set as soon as the store page is opened, whether or not a rating is
				// then given there.
				ReferenceControl.setRatedApp(RatingJalnotiaAppActivity.this, true);
				finish();
			}
		});
		findViewById(R.id.tv_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
