/*
 * Shows a panel of quick-setting buttons. The buttons switch Wi-Fi, mobile data, brightness,
 * screen-off timeout, ringer, vibration, Bluetooth and orientation, and can lock the screen; the
 * GPS button opens the location settings. onCreate inflates the layout and routes every button
 * click to onClick. onClick switches on the view id, changes the system setting, flips a
 * per-button flag, swaps the icon and shows a toast, then sends a handler message that redraws the
 * brightness icon. onResume reads the current brightness and Bluetooth state and registers
 * ToolrBroadcastReceiver, which keeps the Wi-Fi, data, ringer, vibration and GPS flags and icons
 * in step with changes made outside this screen.
 */
package com.jalteno.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.receiver.AdminReceiver;
import com.jalteno.tools.LightnessControl;
import com.jalteno.tools.MyToast;

import java.lang.reflect.Method;

/**
 * activity的悬浮按钮界面
 */
public class SuppendDialogActivity extends Activity implements View.OnClickListener {
	/**
	 * 显示悬浮按钮根布局
	 */
	RelativeLayout mroot, mdataLayout, mwifiLayout, mlightLayout,
			mcloseLayout, msoundLayout, mzhendongLayout, mgpsLayout,
			mbuleLayout, mchuoLayout, mrotatLayout, msynLayout,
			monekeylockscreenLayout;
	/**
	 * 显示悬浮按钮背景
	 */
	ImageView mwifiImg, mdataImg, mlightImg, mcloseImg, msoundImg,
			mzhengdongImg, mgpsImg, mbuleImg, mchuoImg, mrotatImg, msynImg,
			mscreenImg;
	/**
	 * 显示悬浮按钮文字
	 */
	TextView mwifitxt, mdatatxt, mlighttxt, mclosetxt, msoundtxt,
			mzhengdongtxt, mgpstxt, mbuletxt, mchuotxt, mrotattxt, msyntxt,
			mscreentxt;
	/**
	 * 标记wifi的状态
	 */
	boolean flag = false;
	/**
	 * 标记wifi是否打开
	 */
	boolean flagwifi = false;
	/**
	 * 标记gprs是否打开
	 */
	boolean flagdata = false;
	/**
	 * 标记sound是否打开
	 */
	boolean flagsound = false;
	/**
	 * 标记震动是否打开
	 */
	boolean flagoscillate = false;
	/**
	 * 标记GPS是否打开
	 */
	boolean flaggps = false;
	/**
	 * 标记蓝牙是否默认打开 false未打开
	 */
	boolean wasBtOpened = false;
	/**
	 * 锁屏时间数组
	 */
	int[] timeImgArray = { R.drawable.floats_screen_15s,
			R.drawable.floats_screen_30s, R.drawable.floats_screen_1min,
			R.drawable.floats_screen_2min, R.drawable.floats_screen_10min,
			R.drawable.floats_screen_30min, };
	/**
	 * 触控反馈开关
	 */
	boolean flagchuo = false;
	/**
	 * 横屏竖屏开关
	 */
	boolean flagscape = false;
	/**
	 * 同步开关
	 */
	boolean flagtong = false;
	/**
	 * 时间开关
	 */
	boolean flagscreen = false;
	/**
	 * 标记蓝牙当前是否打开
	 */
	boolean wasBtOpenedflag = false;
	/**
	 * 时间索引
	 */
	int timeIndex;
	/**
	 * 铃声音量
	 */
	int ringerVolume = 100;
	/**
	 * 用来返回屏幕亮度
	 */
	int lightValue;
	/**
	 * 广播接受者.
	 */
	ToolrBroadcastReceiver mToolrBroadcastReceiver;
	/**
	 * 退出的屏幕时间
	 */
	int timeoutSeconds;
	/**
	 * 亮度的百分比
	 */
	String parcent;
	/**
	 * 一键锁屏需要用到DevicePolicyManager和ComponentName
	 */
	private DevicePolicyManager policyManager;
	/**
	 * Set only by the lock-screen click, right before mylock and activeManage read it, so neither
	 * may run before that click.
	 */
	private ComponentName componentName;
	/**
	 * 声音的设置管理者
	 */
	AudioManager audio;
	/**
	 * 获取蓝牙管理者.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * 获取GPRS管理者.
	 */
	private ConnectivityManager connectivityManager;

	/**
	 * Looked up once in initView and reused by every Wi-Fi click.
	 */
	WifiManager mWifiManager = null;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content; the platform
		// throws if this order is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.suppend_layoutr);
		initView();
		// Runs after initView because it attaches listeners to the layout fields that initView
		// fills; swapping the two calls would dereference null fields.
		setOnCliker();
	}

	private void setOnCliker() {

		mwifiLayout.setOnClickListener(this);
		mdataLayout.setOnClickListener(this);
		mlightLayout.setOnClickListener(this);
		mcloseLayout.setOnClickListener(this);
		msoundLayout.setOnClickListener(this);
		mzhendongLayout.setOnClickListener(this);
		mgpsLayout.setOnClickListener(this);
		mbuleLayout.setOnClickListener(this);
		mchuoLayout.setOnClickListener(this);
		mrotatLayout.setOnClickListener(this);
		msynLayout.setOnClickListener(this);
		monekeylockscreenLayout.setOnClickListener(this);

		// Touches on the clickable button layouts go to those buttons, so only a touch on the
		// root's own free area reaches this listener and closes the panel.
		mroot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				// Returning false leaves the event unconsumed; the close already happened through
				// finish().
				return false;
			}
		});

	}

	/**
	 * Only views, the device-policy service and the Wi-Fi service are fetched here; the
	 * connectivity and audio services are fetched again on each click that needs them.
	 */
	private void initView() {
		mwifiLayout = (RelativeLayout) findViewById(R.id.mwifi_Layout);
		mdataLayout = (RelativeLayout) findViewById(R.id.mdata_Layout);
		mlightLayout = (RelativeLayout) findViewById(R.id.mlight_Layout);
		mcloseLayout = (RelativeLayout) findViewById(R.id.mclose_light_Layout);
		msoundLayout = (RelativeLayout) findViewById(R.id.msound_Layout);
		mzhendongLayout = (RelativeLayout) findViewById(R.id.mzhengdong_Layout);
		mgpsLayout = (RelativeLayout) findViewById(R.id.mgps_Layout);
		mbuleLayout = (RelativeLayout) findViewById(R.id.bule_Layout);
		mrotatLayout = (RelativeLayout) findViewById(R.id.rotat_Layout);
		mchuoLayout = (RelativeLayout) findViewById(R.id.chuo_Layout);
		msynLayout = (RelativeLayout) findViewById(R.id.syn_Layout);
		mroot = (RelativeLayout) findViewById(R.id.suppendroot);
		monekeylockscreenLayout = (RelativeLayout) findViewById(R.id.onekeylockscreen_Layout);

		mwifiImg = (ImageView) findViewById(R.id.mimg_wifi);
		mdataImg = (ImageView) findViewById(R.id.mimg_data);
		mlightImg = (ImageView) findViewById(R.id.mimg_light);
		mcloseImg = (ImageView) findViewById(R.id.mimg_close_light);
		msoundImg = (ImageView) findViewById(R.id.mimg_sound);
		mzhengdongImg = (ImageView) findViewById(R.id.mimg_zhengdong);
		mgpsImg = (ImageView) findViewById(R.id.mimg_gps);
		mbuleImg = (ImageView) findViewById(R.id.img_bule);
		mrotatImg = (ImageView) findViewById(R.id.img_rotat);
		mchuoImg = (ImageView) findViewById(R.id.img_chuo);
		msynImg = (ImageView) findViewById(R.id.img_syn);
		mscreenImg = (ImageView) findViewById(R.id.img_screen);

		mwifitxt = (TextView) findViewById(R.id.mtxt_wifi);
		mdatatxt = (TextView) findViewById(R.id.mtxt_data);
		mlighttxt = (TextView) findViewById(R.id.mtxt_light);
		mclosetxt = (TextView) findViewById(R.id.mtxt_close_light);
		msoundtxt = (TextView) findViewById(R.id.mtxt_sound);
		mzhengdongtxt = (TextView) findViewById(R.id.mtxt_zhendong);
		mgpstxt = (TextView) findViewById(R.id.mtxt_gps);
		mbuletxt = (TextView) findViewById(R.id.txt_bule);
		mrotattxt = (TextView) findViewById(R.id.txt_totat);
		mchuotxt = (TextView) findViewById(R.id.txt_chuo);
		msyntxt = (TextView) findViewById(R.id.txt_syn);
		mscreentxt = (TextView) findViewById(R.id.txt_screen);
		policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

	}

	@Override
	protected void onResume() {

		// Re-read on every resume so a brightness change made elsewhere shows here. For example,
		// 100 falls in 64..127 and selects the 50 icon. 0 matches no branch, which leaves the icon
		// from the layout in place.
		lightValue = LightnessControl.GetLightness(this);
		if (lightValue > 0 && lightValue < 64) {
			mlightImg.setImageResource(R.drawable.floats_light_25);

		} else if (64 <= lightValue && lightValue < 128) {
			mlightImg.setImageResource(R.drawable.floats_light_50);

		} else if (128 <= lightValue && lightValue < 192) {
			mlightImg.setImageResource(R.drawable.floats_light_75);

		} else if (192 <= lightValue && lightValue <= 255) {
			mlightImg.setImageResource(R.drawable.floats_light_100);

		}

		super.onResume();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// When there is no adapter, the receiver below is never registered. Wi-Fi, data, ringer
		// and GPS icons then stay as set by clicks only, and the Bluetooth click shows this toast
		// again.
		if (mBluetoothAdapter == null) {
			MyToast.showToast(this, getResources().getString(R.string.sorry));

		} else {
			/**
			 * 判断蓝牙是否默认打开
			 */
			wasBtOpened = mBluetoothAdapter.isEnabled();
			// Seeds wasBtOpenedflag, which the Bluetooth click reads to choose between disable and
			// enable.
			if (wasBtOpened) {
				mbuleImg.setImageResource(R.drawable.floats_bluetooth_p);
				wasBtOpenedflag = true;
			} else {
				mbuleImg.setImageResource(R.drawable.floats_bluetooth_c);
				wasBtOpenedflag = false;

			}
			// 先注销上一次注册的广播
			if (mToolrBroadcastReceiver != null) {
				// onResume runs again each time the panel returns to the front, so the old
				// receiver is dropped first to keep only one registered.
				unregisterReceiver(mToolrBroadcastReceiver);
			}
			/**
			 * 创建广播.
			 * */
			mToolrBroadcastReceiver = new ToolrBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction("android.intent.action.SERVICE_STATE");
			// 注册定位变化的广播
			filter.addAction("com.jalteno.gps");
			filter.addAction("com.jalteno.data");
			// The receiver stays registered while the activity is paused. For example, while the
			// location settings screen is in front, a "com.jalteno.gps" broadcast still updates
			// the GPS icon.
			registerReceiver(mToolrBroadcastReceiver, filter); // 注册监听网络状态广播
		}

	}

	/**
	 * 用来关闭activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the panel, and returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 设置点击监听器的类 */
	@Override
	public void onClick(View v) {
		// A new Message has what == 0, so every click ends with the handler's case 0, which
		// redraws the brightness icon from lightValue.
		Message message = new Message();
		switch (v.getId()) {
		/**
		 * wifi
		 */
		case R.id.mwifi_Layout:
			// flagwifi true means Wi-Fi was switched off. The icon changes at once; the receiver's
			// WIFI_STATE_CHANGED branch sets the flag and icon again once the radio reports its
			// state.
			if (!flagwifi) {
				mwifiImg.setImageResource(R.drawable.floats_wifi_c);
				mWifiManager.setWifiEnabled(false);
				flagwifi = true;
				MyToast.showToast(SuppendDialogActivity.this, getResources()
						.getString(R.string.wificlose));

			} else {
				mwifiImg.setImageResource(R.drawable.floats_wifi_p);
				mWifiManager.setWifiEnabled(true);
				flagwifi = false;
				MyToast.showToast(SuppendDialogActivity.this, getResources()
						.getString(R.string.wifiopen));

			}
			break;

		/**
		 * gprs
		 */
		case R.id.mdata_Layout:
			// Fetched on each data click and passed as the target object to the reflected call.
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// setMobileDataEnabled is looked up by reflection because ConnectivityManager does not
			// expose it publicly. If the lookup fails, method stays as it was, the invoke below
			// throws, and a toast says the switch is not available.
			try {
				method = ConnectivityManager.class.getDeclaredMethod(
						"setMobileDataEnabled", boolean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// flagdata true means mobile data was switched off. The icon and the flag change only
			// when invoke succeeds.
			if (!flagdata) {
				try {
					method.invoke(connectivityManager, false);
					mdataImg.setImageResource(R.drawable.floats_gprs_c);
					MyToast.showToast(SuppendDialogActivity.this, getResources()
							.getString(R.string.gprsclose));
					flagdata = true;
				} catch (Exception e) {
					e.printStackTrace();
					MyToast.showToast(SuppendDialogActivity.this, getResources()
							.getString(R.string.appdontaction));
				}

			} else {
				try {
					method.invoke(connectivityManager, true);
					mdataImg.setImageResource(R.drawable.floats_gprs_p);
					flagdata = false;
					MyToast.showToast(SuppendDialogActivity.this, getResources()
							.getString(R.string.gprsopen));

				} catch (Exception e) {
					e.printStackTrace();
					MyToast.showToast(SuppendDialogActivity.this, getResources()
							.getString(R.string.appdontaction));
				}

			}
			break;

		/**
		 * 屏幕亮度
		 */
		case R.id.mlight_Layout:
			// Brightness steps through four buckets: 1..63 → 122, 64..127 → 182, 128..191 → 255,
			// 192..255 → 22, so 22 → 122 → 182 → 255 → 22 and the toast names the new bucket. A
			// value of 0, or one above 255, matches no branch, so nothing is written and the toast
			// reuses the previous percentage text.
			if (lightValue > 0 && lightValue < 64) {
				mlightImg.setImageResource(R.drawable.floats_light_50);
				parcent = "50%";
				lightValue = 122;
				LightnessControl.SetLightness(this, lightValue);
			} else if (64 <= lightValue && lightValue < 128) {
				mlightImg.setImageResource(R.drawable.floats_light_75);
				lightValue = 182;
				parcent = "75%";
				LightnessControl.SetLightness(this, lightValue);
			} else if (128 <= lightValue && lightValue < 192) {
				mlightImg.setImageResource(R.drawable.floats_light_100);
				lightValue = 255;
				parcent = "100%";
				LightnessControl.SetLightness(this, lightValue);
			} else if (192 <= lightValue && lightValue <= 255) {
				mlightImg.setImageResource(R.drawable.floats_light_25);
				lightValue = 22;
				LightnessControl.SetLightness(this, lightValue);
				parcent = "25%";
			}

			MyToast.showToast(SuppendDialogActivity.this, getResources()
					.getString(R.string.nowscreenlight) + parcent);
			break;

		/**
		 * 关闭时间
		 */
		case R.id.mclose_light_Layout:
			// Cycles through the six entries of timeImgArray. Starting from 0, the first click
			// moves to index 1, which is 30 s. After index 5 (1800 s) the next click wraps to 0
			// (15 s).
			timeIndex++;
			if (timeIndex >= 6)
				timeIndex = 0;
			mcloseImg.setImageResource(timeImgArray[timeIndex]);
			// 设置屏幕的超时时间
			switch (timeIndex) {
			case 0:
				timeoutSeconds = 15;
				break;
			case 1:
				timeoutSeconds = 30;
				break;
			case 2:
				timeoutSeconds = 60;
				break;
			case 3:
				timeoutSeconds = 120;
				break;
			case 4:
				timeoutSeconds = 600;
				break;
			case 5:
				timeoutSeconds = 1800;
				break;

			default:
				break;
			}

			// SCREEN_OFF_TIMEOUT is stored in milliseconds, so 30 s is written as 30000.
			Settings.System
					.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
							timeoutSeconds * 1000);

			MyToast.showToast(SuppendDialogActivity.this, getResources()
					.getString(R.string.screensleep) + timeoutSeconds
					+ getResources().getString(R.string.sceond));

			break;

		/**
		 * 声音
		 */
		case R.id.msound_Layout:

			// flagsound true means the ringer is silent. Silencing sets the vibration icon to off
			// through the receiver only if a NORMAL broadcast follows; a SILENT broadcast leaves
			// it alone.
			if (!flagsound) {
				audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				msoundImg.setImageResource(R.drawable.floats_voice_c);
				flagsound = true;

			} else {

				audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				// Restores the ring stream to ringerVolume with no flags, so no volume UI or sound
				// is shown.
				audio.setStreamVolume(AudioManager.STREAM_RING, ringerVolume,
						0);
				msoundImg.setImageResource(R.drawable.floats_voice_p);
				flagsound = false;

			}

			break;

		/**
		 * 震动
		 */
		case R.id.mzhengdong_Layout:

			// flagoscillate true means vibration is off. The off branch selects
			// RINGER_MODE_NORMAL, which also turns the sound icon on when the receiver handles the
			// broadcast.
			if (!flagoscillate) {
				audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				mzhengdongImg.setImageResource(R.drawable.floats_vibrator_c);
				flagoscillate = true;
				MyToast.showToast(SuppendDialogActivity.this, getResources()
						.getString(R.string.closeoscillate));

			} else {

				audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				mzhengdongImg.setImageResource(R.drawable.floats_vibrator_p);
				flagoscillate = false;
				MyToast.showToast(SuppendDialogActivity.this, getResources()
						.getString(R.string.openoscillate));

			}

			break;

		/**
		 * gps
		 */
		case R.id.mgps_Layout:

			// Location cannot be toggled here, so both branches only open the system location
			// settings. flaggps flips locally, and the icon is set only by the "com.jalteno.gps"
			// broadcast.
			if (!flaggps) {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				flaggps = true;
			} else {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				flaggps = false;

			}
			break;
		/**
		 * 蓝牙
		 */
		case R.id.bule_Layout:
			// The adapter is looked up in onResume, so a device without Bluetooth only gets the
			// toast here.
			if (mBluetoothAdapter == null) // 没有蓝牙
			{
				MyToast.showToast(SuppendDialogActivity.this, getResources()
						.getString(R.string.sorry));

			} else if (wasBtOpenedflag) // 开启
			{
				// The icon and flag change before the radio finishes switching; no Bluetooth state
				// broadcast is registered to correct them.
				mBluetoothAdapter.disable();
				mbuleImg.setImageResource(R.drawable.floats_bluetooth_c);
				wasBtOpenedflag = false;
				MyToast.showToast(SuppendDialogActivity.this, getResources()
						.getString(R.string.closebluetooth));

			} else// 关闭
			{
				mBluetoothAdapter.enable();
				mbuleImg.setImageResource(R.drawable.floats_bluetooth_p);
				wasBtOpenedflag = true;
				MyToast.showToast(SuppendDialogActivity.this, getResources()
						.getString(R.string.openbluetooth));

			}
			break;
		case R.id.rotat_Layout:

			// flagscape true means portrait was requested last. The click asks for the other
			// orientation and flips the flag.
			if (flagscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mrotatImg.setImageResource(R.drawable.floats_rotation_c);
				flagscape = false;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mrotatImg.setImageResource(R.drawable.floats_rotation_p);
				flagscape = true;
			}
			break;

		case R.id.chuo_Layout:

			// Only the icon and flag change; no system setting is written for this button.
			if (!flagchuo) {
				mchuoImg.setImageResource(R.drawable.floats_tactile_c);
				flagchuo = true;
			} else {
				mchuoImg.setImageResource(R.drawable.floats_tactile_p);
				flagchuo = false;
			}

			break;
		case R.id.syn_Layout:

			// Like the touch-feedback button, this changes only the icon and flag.
			if (!flagtong) {
				msynImg.setImageResource(R.drawable.floats_synchornous_c);
				flagtong = true;
			} else {
				msynImg.setImageResource(R.drawable.floats_synchornous_p);
				flagtong = false;
			}

			break;

		/**
		 * 一键锁屏
		 */
		case R.id.onekeylockscreen_Layout:
			// Builds the admin component that mylock checks and activeManage passes to the admin
			// request.
			componentName = new ComponentName(this, AdminReceiver.class);
			mylock();
			// Ends the app's own process right after the lock attempt.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;

		}
		// 发送消息
		handler.sendMessage(message);

	}

	/**
	 * 锁屏的方法
	 */
	private void mylock() {
		// Read from the policy service on each lock click, so granting admin rights in between is
		// picked up on the next click.
		active = policyManager.isAdminActive(componentName);
		if (!active) {
			// When admin rights are missing, this click only opens the request screen. active is
			// not read again, so lockNow does not run until a later click.
			activeManage();
		}
		if (active) {

			policyManager.lockNow();

		}

	}

	/**
	 * 激活设备管理器获取权限
	 */
	private void activeManage() {
		// 启动设备管理(隐式Intent)
		Intent intent = new Intent(
				DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		// Names the receiver that the user is asked to activate; the extra text below is shown on
		// the system's request screen.
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				getResources().getString(R.string.describe));
		// Request code 0 marks this result.
		startActivityForResult(intent, 0);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Only what == 0 is handled, which is what onClick sends. The ranges match onResume,
			// so after a brightness click setting 122 the icon stays at 50.
			switch (msg.what) {
			case 0:

				if (lightValue > 0 && lightValue < 64) {
					mlightImg.setImageResource(R.drawable.floats_light_25);

				} else if (64 <= lightValue && lightValue < 128) {
					mlightImg.setImageResource(R.drawable.floats_light_50);

				} else if (128 <= lightValue && lightValue < 192) {
					mlightImg.setImageResource(R.drawable.floats_light_75);

				} else if (192 <= lightValue && lightValue <= 255) {
					mlightImg.setImageResource(R.drawable.floats_light_100);

				}

				break;

			default:
				break;
			}
		}

	};
	/**
	 * Holds the last admin-active result from mylock, and is used only there.
	 */
	boolean active;

	/** 该类是用来接受广播的类 */
	private class ToolrBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Signal-strength broadcasts are skipped, so only the network-state and Wi-Fi-state
			// actions are examined in this block.
			if (!intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				if (intent.getAction().equals(
						WifiManager.NETWORK_STATE_CHANGED_ACTION)) // 网络状态改变
				{
					NetworkInfo networkInfo = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					// Network state is read, but neither branch changes any field or icon.
					if (networkInfo
							.getState()
							.equals(android.net.NetworkInfo.State.DISCONNECTED))// 断开
					{

					} else if (networkInfo
							.getState()
							.equals(android.net.NetworkInfo.State.CONNECTING))// 正在连接
					{
					}
				} else if (intent.getAction().equals(
						WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					// A missing extra reads as WIFI_STATE_DISABLED, which shows Wi-Fi as off.
					int wifistate = intent.getIntExtra(
							WifiManager.EXTRA_WIFI_STATE,
							WifiManager.WIFI_STATE_DISABLED);
					// The enabling and disabling states match neither test, so the icon keeps its
					// last value until a final state arrives.
					if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
						mwifiImg.setImageResource(R.drawable.floats_wifi_c);
						flagwifi = true;
					}
					if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
						mwifiImg.setImageResource(R.drawable.floats_wifi_p);
						flagwifi = false;
					}
				}
			}

			if (intent.getAction().equals("com.jalteno.data")) {

				// getExtras() is read without a null check, so "com.jalteno.data" senders must include
				// the "dataValue" extra. true means data is on, which matches flagdata == false.
				boolean dataValue = intent.getExtras().getBoolean("dataValue");

				if (dataValue) {
					mdataImg.setImageResource(R.drawable.floats_gprs_p);
					flagdata = false;
				} else {
					mdataImg.setImageResource(R.drawable.floats_gprs_c);
					flagdata = true;
				}
			}

			if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				int soundstate = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE,
						AudioManager.RINGER_MODE_NORMAL);
				// RINGER_MODE_VIBRATE matches neither test here, so the sound icon keeps its
				// previous state in vibrate mode.
				if (soundstate == AudioManager.RINGER_MODE_NORMAL) {
					msoundImg.setImageResource(R.drawable.floats_voice_p);
					flagsound = false;
				}
				if (soundstate == AudioManager.RINGER_MODE_SILENT) {
					msoundImg.setImageResource(R.drawable.floats_voice_c);
					flagsound = true;
				}
			}

			if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				int oscillatestate = intent.getIntExtra(
						AudioManager.EXTRA_RINGER_MODE,
						AudioManager.RINGER_MODE_NORMAL);
				// NORMAL means vibration is off, the reverse of the sound handling above. SILENT
				// matches neither test, so the vibration icon is left as it was.
				if (oscillatestate == AudioManager.RINGER_MODE_NORMAL) {
					mzhengdongImg.setImageResource(R.drawable.floats_vibrator_c);
					flagoscillate = true;
				}
				if (oscillatestate == AudioManager.RINGER_MODE_VIBRATE) {
					mzhengdongImg.setImageResource(R.drawable.floats_vibrator_p);
					flagoscillate = false;
				}
			}

			/** 如果是GPS定位变化的广播 */
			if (intent.getAction().equals("com.jalteno.gps")) {
				Bundle mBundle = intent.getExtras();
				// "com.jalteno.gps" senders must include extras, since the Bundle is used without a
				// null check. A missing "gpsValue" reads as false.
				flaggps = mBundle.getBoolean("gpsValue");

				if (flaggps) {
					mgpsImg.setImageResource(R.drawable.gps_p);
				} else {
					mgpsImg.setImageResource(R.drawable.floats_gps_c);
				}

			}

		}
	}

	/**
	 * Holds the reflected setMobileDataEnabled lookup from the most recent data click.
	 */
	private Method method;

	/**
	 * 屏幕方向改变时更新旋转按钮的状态
	 * */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps flagscape consistent with the orientation actually applied, so the next rotate
		// click requests the opposite one.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mrotatImg.setImageResource(R.drawable.floats_rotation_c);
			flagscape = false;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mrotatImg.setImageResource(R.drawable.floats_rotation_p);
			flagscape = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered by the last onResume.
		if (mToolrBroadcastReceiver != null) {
			unregisterReceiver(mToolrBroadcastReceiver);
		}
	}
}
