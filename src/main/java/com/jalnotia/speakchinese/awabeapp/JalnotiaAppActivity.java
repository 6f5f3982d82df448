/*
 * Lists the shared app list DefJalnotiaApp.appList and opens a tapped app's store page through
 * UtilFunction.gotoAppMarket. When the shared list is still empty, onCreate starts a
 * JalnotiaAppController with message id 0. Its handler is built on the main thread here. It stores
 * the result as the new shared list and hands the same list to the adapter before refreshing the
 * rows.
 */
package com.jalnotia.speakchinese.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.WebserviceMess;

import java.util.ArrayList;

/**
 * The menu's "more apps": lists the shared app list; a tap opens that app's store page.
 */
public class JalnotiaAppActivity extends Activity {

	ListView listView;
	AppAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
		setContentView(R.layout.activity_jalnotia_app);

		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = findViewById(R.id.list_app);
		// tv_empty shows whenever the adapter reports zero rows, both while the read is running
		// and when it yields nothing.
		listView.setEmptyView(findViewById(R.id.tv_empty));
		adapter = new AppAdapter(this, DefJalnotiaApp.appList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppEntry entry = (AppEntry) adapter.getItem(position);
				UtilFunction.gotoAppMarket(JalnotiaAppActivity.this, entry.getStrpackage());
			}
		});

		// Reads only when nothing is cached. An empty result leaves the shared list empty, so the
		// next opening reads again.
		if (DefJalnotiaApp.appList.size() == 0) {
			getAppList();
		}
	}

	private void getAppList() {
		WebserviceMess mess = new WebserviceMess();
		// Id 0 is the case JalnotiaAppController answers by reading the app list.
		mess.setMessId(0);
		JalnotiaAppController controller = new JalnotiaAppController(
				JalnotiaAppActivity.this, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						ArrayList<AppEntry> listAppEntry = (ArrayList<AppEntry>) ((WebserviceMess) msg.obj)
								.getData();
						// From here on the shared list and the adapter hold the same list object.
						DefJalnotiaApp.appList = listAppEntry;
						adapter.setData(listAppEntry);
						adapter.notifyDataSetChanged();
						return false;
					}
				}), mess);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * One row per app: its name and a line of description.
	 */
	static class AppAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<AppEntry> entries;

		AppAdapter(Context context, ArrayList<AppEntry> data) {
			this.mContext = context;
			entries = data;
		}

		/**
		 * Only swaps the list; the caller must call notifyDataSetChanged, as getAppList does, for
		 * the rows to change.
		 */
		public void setData(ArrayList<AppEntry> data) {
			this.entries = data;
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled row gets both texts set again below, so it never keeps showing the
			// previous app.
			if (vi == null) {
				vi = LayoutInflater.from(mContext).inflate(R.layout.item_jalnotia_app, parent, false);
			}
			AppEntry entry = entries.get(position);
			((TextView) vi.findViewById(R.id.tv_app_name)).setText(entry.getName());
			((TextView) vi.findViewById(R.id.tv_app_description)).setText(entry.getDescription());
			return vi;
		}
	}
}
