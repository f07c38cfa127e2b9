/*
 * Settings screen with three toggle rows that store booleans in the private preferences file
 * "setsaveboot", two of which also start or stop a service. onCreate inflates the layout, looks up
 * the views and then wires the clicks. onResume rereads the flags each time the screen is shown,
 * redraws each icon and reapplies the service state. onClick flips one flag, redraws its icon,
 * starts or stops the matching service and commits the value. A stored true shows the forbid icon
 * and stops the service; false shows the allow icon and starts it.
 */
package com.jalteno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvetec.doctor.saver.R;
import com.jalteno.application.MyApplication;
import com.jalteno.service.FxService;
import com.jalteno.service.MyService;

/**
 * 设置Activity
 * @see com.calvetec.doctor.saver.R.layout.activity_setting
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mSetBtn;// 返回按钮

	private LinearLayout mBootLayout;// 开机自启动
	private LinearLayout mSwitchLayout;// 省电开关
	private LinearLayout mStatusBarLayout;// 状态栏快捷开关
	private ImageView mSeekBarBoot;// 滑块
	private ImageView mSeekBarSwitch;// 滑块
	private ImageView mSeekBarStatusBar;// 滑块
	private Button mfinishAppBtn;// 结束运行

	/**
	 * These fields mirror the stored preferences: onResume loads them and onClick flips them, so
	 * they hold the saved values before any tap is handled.
	 */
	private boolean isBoot;// 是否选中开机自启动
	private boolean isSwitch;// 是否选中省电开关
	private boolean isStatusBar;// 是否选中状态栏快捷开关

	/**
	 * requestWindowFeature must come before setContentView. initView must run after the layout is
	 * set and before setOnCliker, because the listeners are attached to the fields that initView
	 * fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// Registers this activity with the application object, whose exit() the finish button
		// calls.
		MyApplication.getInStance().addActivity(this);
		initView();
		setOnCliker();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Missing keys default to false, so on a first run every icon shows the allow drawable and
		// both services are started.
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"setsaveboot", Context.MODE_PRIVATE);
		isBoot = mSharedPreferences.getBoolean("isBoot", false);
		isStatusBar = mSharedPreferences.getBoolean("isStatusBar", false);
		isSwitch = mSharedPreferences.getBoolean("isSwitch", false);

		// The boot flag only changes the icon here; no service is tied to it.
		if (isBoot) {
			mSeekBarBoot.setImageResource(R.drawable.btn_forbid_normal);
		} else {
			mSeekBarBoot.setImageResource(R.drawable.btn_allow_normal);
		}
		
		// The services are started or stopped on every resume, not only when a flag changes, so
		// their running state is reapplied from the stored flags.
		if (isStatusBar) {
			mSeekBarStatusBar.setImageResource(R.drawable.btn_forbid_normal);
			Intent intent = new Intent();
			intent.setClass(this,MyService.class);
			stopService(intent);
		} else {
			mSeekBarStatusBar.setImageResource(R.drawable.btn_allow_normal);
			Intent intent = new Intent();
			intent.setClass(this,MyService.class);
			startService(intent);
		}
		
		if (isSwitch) {
			mSeekBarSwitch.setImageResource(R.drawable.btn_forbid_normal);
			Intent intent = new Intent();
			intent.setClass(this,FxService.class);
			stopService(intent);
		} else {
			mSeekBarSwitch.setImageResource(R.drawable.btn_allow_normal);
			Intent intent = new Intent();
			intent.setClass(this,FxService.class);
			startService(intent);
		}
	}

	/**
	 * 设置相应控件的单击事件
	 */
	private void setOnCliker() {
		mSetBtn.setOnClickListener(this);
		mBootLayout.setOnClickListener(this);
		mSwitchLayout.setOnClickListener(this);
		mStatusBarLayout.setOnClickListener(this);
		mfinishAppBtn.setOnClickListener(this);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mSetBtn = (RelativeLayout) findViewById(R.id.rel_back);
		mBootLayout = (LinearLayout) findViewById(R.id.root_boot);
		mSwitchLayout = (LinearLayout) findViewById(R.id.root_switch);
		mStatusBarLayout = (LinearLayout) findViewById(R.id.root_Battery_Status_Bar);
		mSeekBarBoot = (ImageView) findViewById(R.id.seek_boot);
		mSeekBarStatusBar = (ImageView) findViewById(R.id.seek_Battery_Status_Bar);
		mSeekBarSwitch = (ImageView) findViewById(R.id.seek_switch);
		mfinishAppBtn = (Button) findViewById(R.id.btn_finish_app);
		// The slider icons are disabled and get no listeners; they only show state, while the taps
		// are handled by the surrounding row layouts.
		mSeekBarBoot.setEnabled(false);
		mSeekBarStatusBar.setEnabled(false);
		mSeekBarSwitch.setEnabled(false);

	}

	@Override
	public void onClick(View v) {
		// Each toggle reads its flag from the field, not from the preferences, then writes it
		// back. For example, with isSwitch true, a tap on root_switch sets it false, shows the
		// allow icon, starts FxService and commits false.
		switch (v.getId()) {
		case R.id.rel_back:// 返回按钮
			finish();
			break;
		case R.id.root_boot:// 点击开机自启动布局
			SharedPreferences mSharedPreferences1 = getSharedPreferences(
					"setsaveboot", Context.MODE_PRIVATE);
			SharedPreferences.Editor meditor = mSharedPreferences1.edit();
			if (!(isBoot)) {
				mSeekBarBoot.setImageResource(R.drawable.btn_forbid_normal);
				isBoot = true;

			} else {
				mSeekBarBoot.setImageResource(R.drawable.btn_allow_normal);
				isBoot = false;

			}
			meditor.putBoolean("isBoot", isBoot);
			// commit writes synchronously, so the new value is stored before onResume can read it
			// again.
			meditor.commit();
			break;
		case R.id.root_Battery_Status_Bar:// 点击状态栏快捷开关
			SharedPreferences mSharedPreferences2 = getSharedPreferences(
					"setsaveboot", Context.MODE_PRIVATE);
			SharedPreferences.Editor meditor2 = mSharedPreferences2.edit();
			if (!(isStatusBar)) {
				mSeekBarStatusBar.setImageResource(R.drawable.btn_forbid_normal);
				isStatusBar = true;
				Intent intent = new Intent();
				intent.setClass(this,MyService.class);
				stopService(intent);
			} else {
				mSeekBarStatusBar.setImageResource(R.drawable.btn_allow_normal);
				isStatusBar = false;
				Intent intent = new Intent();
				intent.setClass(this,MyService.class);
				startService(intent);
			}
			meditor2.putBoolean("isStatusBar", isStatusBar);
			meditor2.commit();
			break;
		case R.id.root_switch:// 点击省电开关
			SharedPreferences mSharedPreferences3 = getSharedPreferences(
					"setsaveboot", Context.MODE_PRIVATE);
			SharedPreferences.Editor meditor3 = mSharedPreferences3.edit();
			if (!(isSwitch)) {
				mSeekBarSwitch.setImageResource(R.drawable.btn_forbid_normal);
				isSwitch = true;
				Intent intent = new Intent();
				intent.setClass(this,FxService.class);
				stopService(intent);
			} else {
				mSeekBarSwitch.setImageResource(R.drawable.btn_allow_normal);
				isSwitch = false;
				Intent intent = new Intent();
				intent.setClass(this,FxService.class);
				startService(intent);
			}
			meditor3.putBoolean("isSwitch", isSwitch);
			meditor3.commit();
			break;
		// exit() runs first, then both services are stopped whatever the stored flags say.
		case R.id.btn_finish_app:// 点击结束运行按钮
			MyApplication.getInStance().exit();
			stopService(new Intent(this,MyService.class));
			stopService(new Intent(this,FxService.class));
			break;
		default:
			break;
		}
	}

}
