/*
 * Runs app-wide work from onCreate: two handler loops broadcast GPS and mobile-data state, and a
 * draggable battery badge is prepared as an overlay window. initdianZai builds the badge view and
 * its layout params from the "config" preferences. createView and removeView attach the badge to
 * the window manager or detach it. The touch listener drags the badge, snaps it to a side edge and
 * saves its place. The battery receiver stores level and scale, which both it and the touch
 * listener turn into the percentage text, and exit finishes every activity passed to addActivity.
 */
package com.jalteno.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.SuppendDialogActivity;
import com.jalteno.tools.GpsConnection;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	
	/**
	 * Set to the application context in onCreate and null before that; the GPS loop reads it.
	 */
	public static Context context;
	WifiManager mWifiManager;
	/**
	 * Created along with the application object, so it posts to that thread's looper; both polling
	 * runnables repost themselves through it.
	 */
	Handler handler = new Handler();
	Runnable gpsRunnable;
	Runnable dataRunnable;
	private static MyApplication inStance;
	private SharedPreferences sp;
	private Editor editor;
	private WindowManager wm;
	private WindowManager.LayoutParams params;
	private View view;
	/**
	 * Set by a drag step inside the allowed band and cleared on release; an ACTION_UP while it is
	 * still false counts as a tap.
	 */
	private boolean isMove;
	private MyOnClickListener mOnClickListener;
	TextView tView;
	private ImageView iv_dianzai;
	private boolean dianziIsDisplay;// 用于标示当前布局是否显示

	/**
	 * Must run before createView, removeView or any touch, because it sets sp, editor, wm, view
	 * and params, which they all use. On first run the badge is placed at x=10, y=600, the
	 * getFloat defaults.
	 */
	private void initdianZai() {
		sp = getSharedPreferences("config", MODE_PRIVATE);
		editor = sp.edit();
		// 管理器
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();

		// 要显示的布局
		view = View.inflate(this, R.layout.assist_anzai, null);
		// 给view的触摸事件设置监听器
		view.setOnTouchListener(new MyOnTouchListener());
		// 设置点击的监听
		mOnClickListener = new MyOnClickListener();
		iv_dianzai = (ImageView) view.findViewById(R.id.anzai_icon);

		// 获取布局中显示文字的TextView
		tView = (TextView) view.findViewById(R.id.txt_batterynum);

		// 基本属性设置
		params.type = LayoutParams.TYPE_PHONE; // 类型
		params.format = PixelFormat.RGBA_8888; // 指定window内部的像素格式
		// 不能获取焦点，窗口外的触摸交给其他窗口处理
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 设置坐标
		params.x = (int) sp.getFloat("x", 10);
		// Stored positions are floats cast back to int; they count from the top-left because of
		// the gravity set below.
		params.y = (int) sp.getFloat("y", 600);
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		// 设置参照物, 左上角
		params.gravity = Gravity.LEFT + Gravity.TOP;
	}

	public void createView() {
		// The flag makes repeated calls do nothing while the badge is already shown, and
		// removeView does the same while it is hidden.
		if (!dianziIsDisplay) {
			wm.addView(view, params); // 显示悬浮窗
			dianziIsDisplay = true;
		}
	}// 展示布局

	public void removeView() {
		if (dianziIsDisplay) {
			wm.removeView(view); // 移除悬浮窗
			dianziIsDisplay = false;
		}
	}// 移除布局
	/**
	 * The application the system created, set in onCreate; only before that is a bare one built.
	 */
	public static MyApplication getInStance() {
		if (inStance == null) {
			inStance = new MyApplication();
		}
		return inStance;
	}
	private List<Activity> activityList = new ArrayList<Activity>();

	// 添加Activity方法
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 遍历所有Activity并finish
	public void exit() {
		// Finishes every activity registered so far, then System.exit(0) ends the whole process,
		// so nothing after this call runs.
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}
	@Override
	public void onCreate() {
		super.onCreate();		
		inStance = this;
		context = getApplicationContext();

		// 实例化wifi管理器对象
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Sends the action "com.jalteno.gps" with the boolean extra "gpsValue" every 100 ms; the
		// one Intent is reused and its extra is overwritten each round.
		gpsRunnable = new Runnable() {
			Intent gpsIntent = new Intent();

			@Override
			public void run() {
				gpsIntent.setAction("com.jalteno.gps");

				if (GpsConnection.isGpsEnable(context)) {
					gpsIntent.putExtra("gpsValue", true);
				} else {
					gpsIntent.putExtra("gpsValue", false);

				}
				// 发送广播
				getApplicationContext().sendBroadcast(gpsIntent);
				handler.postDelayed(gpsRunnable, 100);

			}
		};

		// Same pattern every 10 s: "dataValue" is true only for DATA_CONNECTED, so connecting,
		// suspended and disconnected all send false.
		dataRunnable = new Runnable() {
			Intent dataIntent = new Intent();

			@Override
			public void run() {
				dataIntent.setAction("com.jalteno.data");
				// 获取系统服务
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager.getDataState() == android.telephony.TelephonyManager.DATA_CONNECTED) {

					dataIntent.putExtra("dataValue", true);

				} else {

					dataIntent.putExtra("dataValue", false);
				}
				// 发送广播
				getApplicationContext().sendBroadcast(dataIntent);
				handler.postDelayed(dataRunnable, 10000);

			}
		};
		// Starts each loop at once with no initial delay; from then on each run schedules the
		// next.
		handler.post(gpsRunnable);
		handler.post(dataRunnable);
		// Builds the badge but does not show it; createView must be called for that.
		initdianZai();
		// 接收电量变化的广播
		IntentFilter batteryChangeReceiverFilter = new IntentFilter();
		batteryChangeReceiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver also gets the current battery state
		// soon after registering.
		registerReceiver(batteryChangedReceiver, batteryChangeReceiverFilter);
	}

	/**
	 * Never set with setOnClickListener; MyOnTouchListener calls it on a tap, because onTouch
	 * consumes every event.
	 */
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Required because the activity is started from the application context rather than
			// from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getApplicationContext(),
					SuppendDialogActivity.class);
			MyApplication.this.startActivity(intent);

		}

	}

	/**
	 * startx and starty hold the last raw point the badge was moved to, not where the touch began.
	 */
	private class MyOnTouchListener implements OnTouchListener {
		int startx;
		int starty;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 获取屏幕的宽度
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 记录初始坐标
				startx = (int) event.getRawX();
				starty = (int) event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				// 移动时计算偏移量
				int newx = (int) event.getRawX();
				int newy = (int) event.getRawY();
				// Moves only while the finger is more than 80 px from both side edges. With a 1080
				// px screen, x must be in 81..999; outside that range the badge stays put and
				// startx keeps its old value.
				if (newx > 80 && (screenWidth - newx) > 80) {
					isMove = true;

					iv_dianzai.setImageResource(R.drawable.assist_dianzai_middle_green);

					int dx = newx - startx;
					int dy = newy - starty;
					// 更新布局的坐标
					params.x += dx;
					params.y += dy;

					wm.updateViewLayout(view, params);
					startx = (int) event.getRawX();
					starty = (int) event.getRawY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isMove == false) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(view);
					}
				} else {
					isMove = false;
					// Snaps by the last accepted x: on a 1080 px screen, startx 300 sets x to 0
					// and startx 700 sets x to 1080.
					if (startx <= screenWidth / 2) {

						params.x = 0;
						wm.updateViewLayout(view, params);

						iv_dianzai.setImageResource(R.drawable.icon_battery);
						// Integer math: level 45 of scale 100 shows "45%", and level 3 of scale 5
						// shows "60%".
						tView.setText((level * 100 / scale) + "%");
						editor.putFloat("x", 0);
					} else {
						params.x = screenWidth;
						wm.updateViewLayout(view, params);
						editor.putFloat("x", screenWidth);

						iv_dianzai.setImageResource(R.drawable.icon_battery);
						tView.setText((level * 100 / scale) + "%");
					}
					// The saved y is the badge's own params.y, which initdianZai restores.
					editor.putFloat("y", params.y);
					editor.commit();
				}
				break;
			}
			// Returning true consumes every event, so the view's own click handling never fires.
			return true;
		}
	}

	// 当电量变化时执行
	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			level = intent.getIntExtra("level", 0);
			scale = intent.getIntExtra("scale", 100);
			iv_dianzai.setImageResource(R.drawable.icon_battery);
			tView.setText((level * 100 / scale) + "%");

		}
	};
	/**
	 * Both stay 0 until the first battery broadcast is received.
	 */
	int level;// 用于接收电池剩余电量的等级
	int scale;

}
