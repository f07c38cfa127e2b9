/*
 * Shows four tiles for wifi, ringer vibrate, gps and airplane mode, with icons that follow system
 * state. A tap goes through MyOnCliker, which maps the tile to a message code from 1 to 4 and
 * sends it to handler. handler switches wifi or the ringer mode directly and opens the system
 * settings screen for location or airplane mode. ToolBroadcastReceiver updates the icons and the
 * flag fields from system broadcasts and a "com.jalteno.gps" broadcast, so both the flags and the
 * icons can change from either side.
 */
package com.jalteno.layout;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvetec.doctor.saver.R;
import com.jalteno.tools.MyToast;

/**
 * @Description 手机工具
 * 
 */
public class TwoToolLayout extends LinearLayout {
	private View rootview;
	private Context context;
	private LayoutInflater inflater;

	private ImageView img_wifi, img_oscillate, img_gps, img_fly;// 定义wifi/gps/飞行模式点击事件
	private RelativeLayout wifi_layout, oscillate_Layout, gps_layout,
			fly_Layout;// 定义按钮点击事件
	private WifiManager mWifiManager;// 初始化wifi类
	private AudioManager audio;// 初始化音频类

	/**
	 * Each flag picks what the next tap does. flagwifi true means wifi is shown off, so a tap
	 * turns it on; flagoscillate true means normal ringer, so a tap switches to vibrate.
	 */
	boolean flagfly = false;// 飞行模式/gps/wifi初始状态
	boolean flaggps = false;
	boolean flagwifi = false;
	boolean flagoscillate = false;
	/**
	 * Read from the "state" int extra of any intent that carries extras; getInt returns 0 when the
	 * key is absent, which matches neither case.
	 */
	private int airState;
	ToolBroadcastReceiver mToolBroadcastReceiver;

	public TwoToolLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context=context;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		rootview = inflater.inflate(R.layout.fragment_elemanger_change2,
				this, true);
		// 初始化控件
		initView();
		// 点击事件
		setOnCliker();
		// 初始化广播接收器
		mToolBroadcastReceiver = new ToolBroadcastReceiver();
		// 注册广播管理器备胎
		IntentFilter filter = new IntentFilter();
		// Ringer and wifi state changes arrive as sticky broadcasts, delivered once on
		// registration, so the icons and flags pick up the current state right away.
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("android.intent.action.SERVICE_STATE");
		filter.addAction("com.jalteno.gps");
		// "com.jalteno.gps" must carry a boolean extra "gpsValue". The receiver must be released with
		// destoryReciver.
		context.registerReceiver(mToolBroadcastReceiver, filter);
	}
	/**
	 * @Description 工具类广播接收器
	 * 
	 */
	private class ToolBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 监听wifi信号变化
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {

			}
			// 监听wifi网络变化
			else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo mNetworkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (mNetworkInfo.getState().equals(
						NetworkInfo.State.DISCONNECTED)) {
				} else if (mNetworkInfo.getState().equals(
						NetworkInfo.State.CONNECTING)) {
				}
			}
			// 监听wifi状态变化
			else if (intent.getAction().equals(
					WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// A missing extra counts as disabled; enabling, disabling and unknown states leave
				// the icon and flag as they are.
				int wifistate = intent
						.getIntExtra(
								WifiManager.EXTRA_WIFI_STATE,
								WifiManager.WIFI_STATE_DISABLED);
				// 图标
				if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
					img_wifi.setImageResource(R.drawable.floats_wifi_c);
					flagwifi = true;
				}
				if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
					img_wifi.setImageResource(R.drawable.floats_wifi_p);
					flagwifi = false;
				}
			}
			// 监听震动状态变化
			if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				int oscillatestate = intent.getIntExtra(
						AudioManager.EXTRA_RINGER_MODE,
						AudioManager.RINGER_MODE_NORMAL);
				if (oscillatestate == AudioManager.RINGER_MODE_NORMAL) {
					img_oscillate.setImageResource(R.drawable.floats_vibrator_c);
					flagoscillate = true;
				}
				if (oscillatestate == AudioManager.RINGER_MODE_VIBRATE) {
					img_oscillate.setImageResource(R.drawable.floats_vibrator_p);
					flagoscillate = false;
				}
			}
			// 监听gps状态变化
			if (intent.getAction().equals("com.jalteno.gps")) {
				// A "com.jalteno.gps" intent without extras makes mBundle null here.
				Bundle mBundle = intent.getExtras();
				// The broadcast value sets flaggps, which is also flipped by taps.
				flaggps = mBundle.getBoolean("gpsValue");
				if (flaggps) {
					img_gps.setImageResource(R.drawable.gps_p);
				} else {
					img_gps.setImageResource(R.drawable.floats_gps_c);
				}
			}
			// 监听飞行模式状态变化
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				airState = bundle.getInt("state");
				switch (airState) {
				// 关闭飞行模式时
				case 1:
					img_fly.setImageResource(R.drawable.airplane_n);
					break;
				// 开启飞行模式时
				case 3:
					img_fly.setImageResource(R.drawable.floats_airplane_p);
					break;
				}
			}
		}
	}

	/**
	 * 销毁广播接收器
	 */
	public void destoryReciver() {
		context.unregisterReceiver(mToolBroadcastReceiver);// 注销广播接收器
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		wifi_layout = (RelativeLayout) rootview.findViewById(R.id.wifi_Layout);
		oscillate_Layout = (RelativeLayout) rootview
				.findViewById(R.id.oscillate_Layout);
		gps_layout = (RelativeLayout) rootview.findViewById(R.id.gps_Layout);
		fly_Layout = (RelativeLayout) rootview.findViewById(R.id.fly_Layout);
		// 图片
		img_fly = (ImageView) rootview.findViewById(R.id.img_fly);
		img_gps = (ImageView) rootview.findViewById(R.id.img_gps);
		img_oscillate = (ImageView) rootview.findViewById(R.id.img_oscillate);
		img_wifi = (ImageView) rootview.findViewById(R.id.img_wifi);
		// 设置初始化参数
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 给按钮设置点击事件
	 */
	private void setOnCliker() {
		MyOnCliker myOnCliker = new MyOnCliker();
		wifi_layout.setOnClickListener(myOnCliker);
		oscillate_Layout.setOnClickListener(myOnCliker);
		gps_layout.setOnClickListener(myOnCliker);
		fly_Layout.setOnClickListener(myOnCliker);
	}

	/**
	 * 
	 * 这里判断是哪一个按钮被点击 然后根据情况做出相应的决策
	 * 
	 */
	private class MyOnCliker implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A view with any other id leaves what at 0, and handler's default case ignores it.
			Message message = new Message();
			switch (v.getId()) {
			case R.id.wifi_Layout:
				message.what = 1;
				break;
			case R.id.oscillate_Layout:
				message.what = 2;
				break;
			case R.id.gps_Layout:
				message.what = 3;
				break;
			case R.id.fly_Layout:
				message.what = 4;
				break;
			}
			// sendMessage queues the message, so the action runs on a later loop pass of handler's
			// thread.
			handler.sendMessage(message);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * 打开或关闭飞行模式
			 */
			case 4:
				// Both branches open the same settings screen; flagfly only records whether the
				// number of taps is odd or even.
				if (!flagfly) {
					Intent intent = new Intent(
							Settings.ACTION_AIRPLANE_MODE_SETTINGS);
					context.startActivity(intent);
					flagfly = true;
				} else {
					Intent intent = new Intent(
							Settings.ACTION_AIRPLANE_MODE_SETTINGS);
					context.startActivity(intent);
					flagfly = false;
				}
				break;
			/**
			 * 打开或关闭gps
			 */
			case 3:
				if (!flaggps) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(intent);
					flaggps = true;
				} else {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(intent);
					flaggps = false;
				}
				break;
			/**
			 * 打开或关闭wifi
			 */
			case 1:
				if (!flagwifi) {
					// The icon and flag change before wifi actually switches; the wifi state
					// broadcast that follows sets the icon again from the real state.
					img_wifi.setImageResource(R.drawable.floats_wifi_c);
					mWifiManager.setWifiEnabled(false);
					flagwifi = true;
					//关闭成功
					MyToast.showToast(context,
							getResources().getString(R.string.wificlose));
				} else {
					img_wifi.setImageResource(R.drawable.floats_wifi_p);
					mWifiManager.setWifiEnabled(true);
					flagwifi = false;
					//打开成功
					MyToast.showToast(context,
							getResources().getString(R.string.wifiopen));
				}
				break;
			/**
			 * 开启或关闭振动
			 */
			case 2:
				if (!flagoscillate) {
					// The AudioManager is fetched again on each tap and also stored in the audio
					// field.
					audio = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					img_oscillate.setImageResource(R.drawable.floats_vibrator_c);
					flagoscillate = true;
					//关闭震动成功
					MyToast.showToast(context,
							getResources().getString(R.string.closeoscillate));
				} else {
					audio = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					img_oscillate.setImageResource(R.drawable.floats_vibrator_p);
					flagoscillate = false;
					///开启震动成功
					MyToast.showToast(context,
							getResources().getString(R.string.openoscillate));
				}
				break;
			default:
				break;
			}
		}
	};

}
