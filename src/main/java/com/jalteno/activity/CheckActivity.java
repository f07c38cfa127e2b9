/*
 * Runs a timed, one-pass battery optimization screen. A worker thread counts num from 0 to 100,
 * sleeping 30 ms per step (about three seconds in all), and posts each value to the main-thread
 * handler. At 25, 50, 75 and 100 it also posts a step message that closes apps, turns on automatic
 * brightness, sets the screen-off timeout, and finally marks the run finished and broadcasts it.
 * Separately, a battery receiver registered in onResume rewrites the remaining-time estimate on
 * each battery change, and either button closes the screen.
 */
package com.jalteno.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.application.MyApplication;
import com.jalteno.tools.KillProgress;
import com.jalteno.tools.LightnessControl;

/**
 * 
 * @description: 逐步执行优化（关闭应用、自动亮度、屏幕超时）并显示进度的Activity---CheckActivity
 * 
 * @package com.jalteno.activity
 */
public class CheckActivity extends Activity implements OnClickListener {
	private TextView txt_num;
	private TextView txt_time;
	private TextView txt_optimize, txt_close_app, txt_check_light,
			txt_close_light, txt_system_sync;
	private ProgressBar pro1, pro2, pro3, pro4;
	private ImageView img_check1, img_check2, img_check3, img_check4;
	private Button btn_finish;
	/**
	 * Progress counter, written and read only by the worker thread; the UI sees copies in message
	 * objects.
	 */
	private int num;
	/**
	 * Step message for the current count; its what stays 0 for counts that are not a step, and the
	 * handler ignores 0.
	 */
	private Message message;
	private BatteryReceiver batteryReceiver;
	private ImageButton mImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check);
		MyApplication.getInStance().addActivity(this);

		initView();
		setOnCliker();
		new Thread(runnable).start();
	}

	private void setOnCliker() {
		btn_finish.setOnClickListener(this);
		mImageButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter batteryfilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// The receiver of the previous resume is unregistered first, so one stays registered
		// until onDestroy.
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
		}
		batteryReceiver = new BatteryReceiver();
		registerReceiver(this.batteryReceiver, batteryfilter);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Shows the step the worker posted; num itself belongs to the worker thread.
				txt_num.setText(msg.obj + "");
				break;
			case 25:
				pro1.setVisibility(View.GONE);
				img_check1.setVisibility(View.VISIBLE);
				// The count is read before killAll runs, and it is the number the label shows next
				// to the close text.
				int sum = KillProgress.killprogressnum(CheckActivity.this);
				KillProgress.killAll(CheckActivity.this);
				txt_close_app.setText(getResources().getString(R.string.close)
						+ " " + sum + " "
						+ getResources().getString(R.string.eleapp));
				break;
			case 50:
				pro2.setVisibility(View.GONE);
				img_check2.setVisibility(View.VISIBLE);
				if (!LightnessControl.isAutoBrightness(CheckActivity.this)) {
					LightnessControl.startAutoBrightness(CheckActivity.this);
				}
				txt_check_light.setText(getResources().getString(
						R.string.brightness));
				break;
			case 75:
				pro3.setVisibility(View.GONE);
				img_check3.setVisibility(View.VISIBLE);
				// Writes the system-wide screen-off timeout in milliseconds, here 30 seconds; this
				// changes the device setting, not just this screen.
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, 30 * 1000);
				txt_close_light.setText(getResources().getString(
						R.string.closescreen));
				break;
			case 100:
				pro4.setVisibility(View.GONE);
				img_check4.setVisibility(View.VISIBLE);
				btn_finish.setBackgroundResource(R.color.bule);
				txt_optimize.setTextColor(getResources().getColor(R.color.bule));
				txt_optimize.setText(getResources().getString(R.string.best));
				txt_system_sync.setText(getResources().getString(
						R.string.systemsyc));
				Intent intent = new Intent();
				intent.setAction("com.jalteno.value");
				// Tells listeners for the "com.jalteno.value" action that the optimization run has
				// finished.
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The bound is inclusive so count 100 is posted and the final step runs; the loop then
			// ends with num at 101.
			while (num <= 100) {
				message = new Message();
				try {
					switch (num) {
					case 25:
						message.what = 25;
						break;
					case 50:
						message.what = 50;
						break;
					case 75:
						message.what = 75;
						break;
					case 100:
						message.what = 100;
						break;
					default:
						break;
					}
					Message m = new Message();
					m.obj = num;
					m.what = 1;
					// The step message is queued before the progress message, so at 25 the step's
					// work runs before txt_num shows 25.
					handler.sendMessage(message);
					handler.sendMessage(m);
					Thread.sleep(30);
					num++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void initView() {
		txt_num = (TextView) findViewById(R.id.txt_num);
		txt_optimize = (TextView) findViewById(R.id.txt_optimize);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_close_app = (TextView) findViewById(R.id.txt_close_app);
		txt_check_light = (TextView) findViewById(R.id.txt_check_light);
		txt_close_light = (TextView) findViewById(R.id.txt_close_light);
		txt_system_sync = (TextView) findViewById(R.id.txt_system_sync);

		img_check1 = (ImageView) findViewById(R.id.img_check1);
		img_check2 = (ImageView) findViewById(R.id.img_check2);
		img_check3 = (ImageView) findViewById(R.id.img_check3);
		img_check4 = (ImageView) findViewById(R.id.img_check4);

		pro1 = (ProgressBar) findViewById(R.id.pro1);
		pro2 = (ProgressBar) findViewById(R.id.pro2);
		pro3 = (ProgressBar) findViewById(R.id.pro3);
		pro4 = (ProgressBar) findViewById(R.id.pro4);

		btn_finish = (Button) findViewById(R.id.btn_finish);
		mImageButton = (ImageButton) findViewById(R.id.img_btn_ele_back);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on onResume having registered batteryReceiver; unregistering here stops updates
		// to the views of a finished activity.
		unregisterReceiver(batteryReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		case R.id.img_btn_ele_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Recomputes the time label from each battery broadcast; as an inner class it writes straight
	 * to the activity's txt_time.
	 */
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// A missing level extra reads as 0 and shows 0 hours 0 minutes.
				int level = intent.getIntExtra("level", 0);
				// 估算剩余总分钟数，再拆分为小时和分钟
				int totalminute = (int) (level / 0.1);
				// Dividing by 0.1 gives about ten minutes per percent: level 50 yields about 500
				// minutes, shown as 8 hours and 20 minutes.
				int hourtime = totalminute / 60;
				int minutetime = totalminute % 60;
				txt_time.setText(hourtime
						+ getResources().getString(R.string.hours)
						+ minutetime
						+ getResources().getString(R.string.minute));
			}
		}
	}
}
