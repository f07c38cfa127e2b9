/*
 * Lists each installed app that declares a receiver for BOOT_COMPLETED, one row per package, with
 * the number of such apps shown above the list. onCreate finds the views and the PackageManager,
 * wires the back button and calls loadData. loadData fills the list field that the inner
 * AppAdapter reads. The adapter loads each app's icon and label from the same PackageManager when
 * a row is drawn.
 */
package com.jalteno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Self-start list: the installed apps that have a BOOT_COMPLETED receiver, and their count.
 */
public class SeftTurnOnMgrActivity extends Activity implements OnClickListener {
	private ListView mListView;
	private TextView txt_num;
	private ImageButton mImageButton;
	private PackageManager pm;
	/**
	 * Filled by loadData and read by AppAdapter. loadData only appends to it and runs once, from
	 * onCreate.
	 */
	private List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seftturnonmgr);
		MyApplication.getInStance().addActivity(this);

		initView();
		setOnCliker();
		loadData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.clear_autostart_listview);
		txt_num = (TextView) findViewById(R.id.clear_autostart_num);
		mImageButton = (ImageButton) findViewById(R.id.img_btn_seft_back);
		pm = getPackageManager();
	}

	private void setOnCliker() {
		mImageButton.setOnClickListener(this);
	}

	/**
	 * One row per package, however many boot receivers it has.
	 */
	private void loadData() {
		// Each ResolveInfo is one receiver, so an app with several boot receivers appears several
		// times in this result.
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
		// Package names already added, so a second receiver of the same app is skipped. For
		// example, receivers A and B in one package give one row, and the count reads 1.
		List<String> packages = new ArrayList<String>();
		for (ResolveInfo info : receivers) {
			ApplicationInfo appInfo = info.activityInfo.applicationInfo;
			if (!packages.contains(appInfo.packageName)) {
				packages.add(appInfo.packageName);
				list.add(appInfo);
			}
		}
		// The count is turned into a string first, because setText(int) would take the number as a
		// string resource id.
		txt_num.setText(list.size() + "");
		mListView.setAdapter(new AppAdapter(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_btn_seft_back:
			finish();
			break;
		default:
			break;
		}
	}

	private class AppAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AppAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered. The icon and label are loaded from pm on
			// every bind rather than stored in the list.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.clear_autostart_litview_item, parent, false);
			}
			ApplicationInfo appInfo = list.get(position);
			((ImageView) convertView.findViewById(R.id.clear_autostart_icon)).setImageDrawable(appInfo.loadIcon(pm));
			((TextView) convertView.findViewById(R.id.clear_autostart_app_name)).setText(appInfo.loadLabel(pm));
			return convertView;
		}
	}
}
