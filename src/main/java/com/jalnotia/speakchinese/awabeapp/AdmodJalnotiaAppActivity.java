package com.jalnotia.speakchinese.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.controller.ReferenceControl;

/**
 * House ad for the app in the extra "EXTRA_APP_ENTRY". Each showing is counted, so this package is
 * not shown again and the rating screen comes after enough house ads.
 */
public class AdmodJalnotiaAppActivity extends Activity {

	AppEntry appEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admod_jalnotia_app);
		appEntry = (AppEntry) getIntent().getSerializableExtra("EXTRA_APP_ENTRY");

		// count this showing
		ReferenceControl.setIntValue(this, appEntry.getStrpackage(),
				ReferenceControl.getIntValue(this, appEntry.getStrpackage()) + 1);
		ReferenceControl.setNumAdsApp(this, ReferenceControl.getNumAdsApp(this) + 1);

		((TextView) findViewById(R.id.tv_app_name)).setText(appEntry.getName());
		((TextView) findViewById(R.id.tv_app_description)).setText(appEntry.getDescription());

		findViewById(R.id.tv_install).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilFunction.gotoAppMarket(AdmodJalnotiaAppActivity.this, appEntry.getStrpackage());
				finish();
			}
		});
		findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
