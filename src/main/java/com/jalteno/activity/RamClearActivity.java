/*
 * Builds a list of the other running app processes, each with an icon, a label and its memory in
 * KB or MB, shows the device's free memory, and lets a button kill those processes and rebuild the
 * list. onCreate binds the views, wires the two buttons and calls loadData. loadData fills the
 * list field that the inner ProcessAdapter reads by position, then installs a fresh adapter. After
 * a kill, loadData runs again, so the rows and the free-memory text show what is left afterwards.
 */
package com.jalteno.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.application.MyApplication;
import com.jalteno.tools.KillProgress;
import com.jalteno.tools.PackagesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory clean: lists the running app processes with their memory, shows the free memory, and
 * kills them through KillProgress.
 */
public class RamClearActivity extends Activity implements OnClickListener {
	private ListView mListView;
	private TextView txt_memory;
	private Button btn_clear;
	private ImageButton mImageButton;
	private ActivityManager activityManager;
	/**
	 * Shared with ProcessAdapter, which reads this outer field on every call. loadData swaps in a
	 * new list instead of clearing this one, and the adapter set right after it sees the new list.
	 */
	private List<ProcessItem> list = new ArrayList<ProcessItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ramclear);
		MyApplication.getInStance().addActivity(this);

		// initView must come first, because setOnCliker and loadData use the views and the
		// activityManager it looks up.
		initView();
		setOnCliker();
		loadData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.process_list_view);
		txt_memory = (TextView) findViewById(R.id.memory_info);
		btn_clear = (Button) findViewById(R.id.btn_finish);
		mImageButton = (ImageButton) findViewById(R.id.img_btn_back);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	}

	private void setOnCliker() {
		btn_clear.setOnClickListener(this);
		mImageButton.setOnClickListener(this);
	}

	/**
	 * Reads the running processes other than this app's own, and the free memory.
	 */
	private void loadData() {
		PackagesInfo packagesInfo = new PackagesInfo(this);
		PackageManager pm = getPackageManager();
		// A new list on each call, so the second loadData after a kill does not append to the old
		// rows.
		list = new ArrayList<ProcessItem>();
		for (RunningAppProcessInfo info : KillProgress.otherProcesses(this)) {
			ProcessItem item = new ProcessItem();
			ApplicationInfo appInfo = packagesInfo.getInfo(info.processName);
			// When getInfo returns null for the process name, the row falls back to the system's
			// default activity icon and the raw process name.
			if (appInfo != null) {
				item.icon = appInfo.loadIcon(pm);
				item.name = appInfo.loadLabel(pm).toString();
			} else {
				item.icon = pm.getDefaultActivityIcon();
				item.name = info.processName;
			}
			// Exactly one pid is passed, so a non-null answer holds its entry at index 0;
			// getTotalPss is in kilobytes.
			Debug.MemoryInfo[] memoryInfos = activityManager
					.getProcessMemoryInfo(new int[] { info.pid });
			// no answer from the system (as under Robolectric) counts as 0
			int memory = memoryInfos == null ? 0 : memoryInfos[0].getTotalPss();
			// Integer division turns 1024 KB and up into whole megabytes. For example, 1536
			// becomes "1MB", while 900 stays "900KB".
			item.memory = memory >= 1024 ? memory / 1024 + "MB" : memory + "KB";
			list.add(item);
		}
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills the object passed in; availMem is in bytes, and formatFileSize turns
		// it into a size string with units.
		activityManager.getMemoryInfo(memoryInfo);
		txt_memory.setText(Formatter.formatFileSize(this, memoryInfo.availMem));
		mListView.setAdapter(new ProcessAdapter(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// killAll builds its own fresh process list; loadData then reads again, so the rows
			// show only what survived.
			KillProgress.killAll(this);
			loadData();
			break;
		case R.id.img_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * One row's display data, all worked out in loadData so that getView only binds it.
	 */
	private class ProcessItem {
		Drawable icon;
		String name;
		String memory;
	}

	private class ProcessAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ProcessAdapter(Context context) {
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
			// Rows have no stable id, so the position stands in as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates task_list_item only when the ListView has no recycled row to offer. Every
			// field is set again because a recycled row still shows its previous item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.task_list_item, parent, false);
			}
			ProcessItem item = list.get(position);
			((ImageView) convertView.findViewById(R.id.task_lv_icon)).setImageDrawable(item.icon);
			((TextView) convertView.findViewById(R.id.task_item_appname)).setText(item.name);
			((TextView) convertView.findViewById(R.id.task_item_memory)).setText(item.memory);
			return convertView;
		}
	}
}
