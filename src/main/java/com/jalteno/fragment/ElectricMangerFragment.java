/*
 * Shows battery status and a score, and records the clock time at which the level reached 25, 50
 * and 75. onCreateView builds two tool pages, swaps the two indicator images as pages change,
 * scores the count from KillProgress.killprogressnum, and wires the optimise button to an ad that
 * is followed by CheckActivity. onResume registers a battery receiver and a receiver that resets
 * the score to 100 when the optimise screen reports back. On each ACTION_BATTERY_CHANGED, the
 * battery receiver updates the percentage, temperature, estimated time, progress and images, and
 * saves any new time marker to the SystemTimes preferences. onDestroy unregisters every receiver.
 */
package com.jalteno.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.AdManager;
import com.jalteno.activity.CheckActivity;
import com.jalteno.adapter.MyAdapter;
import com.jalteno.layout.OneToolLayout;
import com.jalteno.layout.TwoToolLayout;
import com.jalteno.tools.KillProgress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Battery overview fragment: shows level, temperature, an estimated remaining time, a score, and
 * the clock times when the level reached 25, 50 and 75.
 */
@SuppressLint("NewApi")
public class ElectricMangerFragment extends Fragment {

	private ViewPager vPager;
	private ImageView img_open;
	private ImageView img_close;
	private MyAdapter myAdapter;
	ProgressBar mProgressBar;
	private TextView mTxtgrade;
	private ImageView mImgBatteryanim;
	private TextView temp;
	private TextView eletime;

	private ImageView mImgCharge;
	private TextView mTxttime1;
	private TextView mTxttime2;
	private TextView mTxttime3;
	private View ElectricMangerLayout;
	private List<View> lists;
	OneToolLayout mOneToolLayout;
	TwoToolLayout mTwoToolLayout;
	/**
	 * Page last selected; the indicator images are swapped only when moving from the other page.
	 */
	private int currentItem;

	TextView mTxtSpendele;
	TextView mTxtEleNum;
	BatteryReceiver batteryReceiver;
	GradeReceiver mgGradeReceiver;
	Button mBtnOptimize;
	/**
	 * Count from KillProgress.killprogressnum, and the score derived from it in onCreateView.
	 */
	int appnum;
	int point;
	protected boolean mAnimationHasEnded = false;

	/**
	 * The list is filled in initView, which runs on every onCreateView and first empties it.
	 */
	public ElectricMangerFragment() {
		lists = new ArrayList<View>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ElectricMangerLayout = inflater.inflate(R.layout.fragment_elemanger,
				container, false);

		initView();
		myAdapter = new MyAdapter(lists);
		vPager.setAdapter(myAdapter);

		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					if (currentItem == 1) {
						img_open.setImageResource(R.drawable.img_checked);
						img_close.setImageResource(R.drawable.img_nocheked);
					}
					break;
				case 1:
					if (currentItem == 0) {
						img_open.setImageResource(R.drawable.img_nocheked);
						img_close.setImageResource(R.drawable.img_checked);
					}
					break;
				default:
					break;
				}
				currentItem = position;
			}
		});

		// 计算电池得分规则

		appnum = KillProgress.killprogressnum(getActivity());
		// Each step of ten lowers the score by ten: 0-10 gives 100, 11-20 gives 90, down to 41-50
		// giving 60, and anything above 50 or below 0 gives 50. A count of 23 scores 80.
		if (appnum >= 0 && appnum <= 10) {

			point = 100;
		} else if (10 < appnum && appnum <= 20) {
			point = 90;

		} else if (20 < appnum && appnum <= 30) {

			point = 80;
		} else if (30 < appnum && appnum <= 40) {

			point = 70;
		} else if (40 < appnum && appnum <= 50) {
			point = 60;
		} else {
			point = 50;
		}

		mTxtgrade.setText(point + "");
		mBtnOptimize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// CheckActivity opens only from the ad's finish callback, whatever status code
				// that callback reports.
				AdManager.showAd(getActivity(), new AdManager.AdShowListener() {
					@Override
					public void showFinish(int statusCode) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), CheckActivity.class);
						startActivity(intent);
					}
				});

			}

		});

		return ElectricMangerLayout;
	}

	@Override
	public void onResume() {
		super.onResume();

		// 注册电池广播
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// The receivers of the previous resume are unregistered first, so one of each stays
		// registered until onDestroy; the grade one must still hear the optimise screen, which
		// pauses this fragment.
		if (batteryReceiver != null) {
			getActivity().unregisterReceiver(batteryReceiver);
			getActivity().unregisterReceiver(mgGradeReceiver);
		}
		batteryReceiver = new BatteryReceiver();
		getActivity().registerReceiver(batteryReceiver, intentFilter);

		// 从省电优化界面回传数据

		IntentFilter it = new IntentFilter("com.jalteno.value");
		mgGradeReceiver = new GradeReceiver();
		getActivity().registerReceiver(mgGradeReceiver, it);

		// Restores markers saved by the battery receiver; a key that was never written shows as
		// empty text. The sticky battery broadcast delivered after registration may then blank
		// some of them.
		SharedPreferences settings = getActivity().getSharedPreferences(
				"SystemTimes", Activity.MODE_PRIVATE);
		String time1 = settings.getString("time1", "");
		String time2 = settings.getString("time2", "");
		String time3 = settings.getString("time3", "");
		mTxttime1.setText(time1);
		mTxttime2.setText(time2);
		mTxttime3.setText(time3);

	}

	private void initView() {

		vPager = (ViewPager) ElectricMangerLayout.findViewById(R.id.vPager);

		img_close = (ImageView) ElectricMangerLayout
				.findViewById(R.id.img_close);
		mProgressBar = (ProgressBar) ElectricMangerLayout
				.findViewById(R.id.progressbar);
		mTxtgrade = (TextView) ElectricMangerLayout
				.findViewById(R.id.Spendele1);
		img_open = (ImageView) ElectricMangerLayout.findViewById(R.id.img_open);
		eletime = (TextView) ElectricMangerLayout.findViewById(R.id.eletime);
		temp = (TextView) ElectricMangerLayout.findViewById(R.id.temp);
		mBtnOptimize = (Button) ElectricMangerLayout
				.findViewById(R.id.btn_optimize);
		mTxtSpendele = (TextView) ElectricMangerLayout
				.findViewById(R.id.Spendele);
		mTxtEleNum = (TextView) ElectricMangerLayout
				.findViewById(R.id.txt_ele_num);
		mImgBatteryanim = (ImageView) ElectricMangerLayout
				.findViewById(R.id.batterying);
		mImgCharge = (ImageView) ElectricMangerLayout
				.findViewById(R.id.img_charge);
		mTxttime1 = (TextView) ElectricMangerLayout.findViewById(R.id.time1);
		mTxttime2 = (TextView) ElectricMangerLayout.findViewById(R.id.time2);
		mTxttime3 = (TextView) ElectricMangerLayout.findViewById(R.id.time3);

		// A view built again replaces the two pages, so the old ones give up their receivers.
		if (mOneToolLayout != null) {
			mOneToolLayout.destoryReciver();
			mTwoToolLayout.destoryReciver();
		}
		lists.clear();
		mOneToolLayout = new OneToolLayout(getActivity());
		mTwoToolLayout = new TwoToolLayout(getActivity());

		lists.add(mOneToolLayout);
		lists.add(mTwoToolLayout);

	}

	/**
	 * Pads to two digits: 7 becomes "07", while 12 stays "12".
	 */
	private String setTimeFormat(int time) {
		return time < 10 ? "0" + String.valueOf(time) : String.valueOf(time);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receivers of the two pages; initView does the same for pages dropped when
		// the view is rebuilt.
		mOneToolLayout.destoryReciver();
		mTwoToolLayout.destoryReciver();
		// Pairs with the registration in onResume; both receivers stay registered until this
		// point.
		getActivity().unregisterReceiver(batteryReceiver);
		getActivity().unregisterReceiver(mgGradeReceiver);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断它是否是为电量变化的Broadcast Action
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// 获取当前电量
				int level = intent.getIntExtra("level", 0);
				// 电量的总刻度
				int scale = intent.getIntExtra("scale", 100);
				int temperature = intent.getIntExtra("temperature", 0);

				// 把它转成百分比
				int batteryValue = (level * 100) / scale;
				// remaining time in minutes, estimated from the percentage
				int totalTime = (int) (batteryValue / 0.1);
				// Splits the estimate into hours and leftover minutes: 45 percent gives 450
				// minutes, so 450 / 60 truncates to 7 hours and 450 % 60 leaves 30, shown as 07
				// and 30.
				int hourtime = (int) (batteryValue / 0.1 / 60.0F);
				int minute = totalTime % 60;

				eletime.setText(setTimeFormat(hourtime)
						+ getResources().getString(R.string.hours)
						+ setTimeFormat(minute)
						+ getResources().getString(R.string.minute));

				// The temperature extra is in tenths of a degree, so 315 shows as 31 after integer
				// division.
				temp.setText(temperature / 10 + " ℃");

				mTxtEleNum.setText((level * 100 / scale) + "%");

				Calendar c = Calendar.getInstance();
				int mHour = c.get(Calendar.HOUR_OF_DAY);
				int mMinute = c.get(Calendar.MINUTE);
				String strmHour = setTimeFormat(mHour);
				String strmMinute = setTimeFormat(mMinute);
				SharedPreferences setting = getActivity()
						.getSharedPreferences("SystemTimes",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = setting.edit();

				// Matches the raw level rather than the percentage, and only an exact hit counts,
				// so a drop from 26 straight to 24 records nothing. A marker is shown at once and
				// also saved for the next resume.
				switch (level) {
				case 25:
					mTxttime1.setText(strmHour + ":" + strmMinute);
					editor.putString("time1", strmHour + ":" + strmMinute);
					break;

				case 50:
					mTxttime2.setText(strmHour + ":" + strmMinute);
					editor.putString("time2", strmHour + ":" + strmMinute);
					break;

				case 75:
					mTxttime3.setText(strmHour + ":" + strmMinute);
					editor.putString("time3", strmHour + ":" + strmMinute);
					break;
				default:
					break;
				}
				editor.commit();

				mProgressBar.setProgress(batteryValue);

				// Keeps only the marker of the band the level is in: from 25 to 49 only time1
				// remains, from 50 to 74 only time2, and from 75 up only time3. Below 25 nothing
				// is cleared.
				if (25 <= level && level < 50) {
					mTxttime2.setText("");
					mTxttime3.setText("");
				} else if (50 <= level && level < 75) {
					mTxttime1.setText("");
					mTxttime3.setText("");
				} else if (75 <= level && level <= 100) {
					mTxttime1.setText("");
					mTxttime2.setText("");
				}

				// Ten-point bands pick the battery image. A value of exactly 10 takes the first
				// branch, and any value outside 0-100 keeps the previous image.
				if (0 <= batteryValue && batteryValue <= 10) {
					mImgBatteryanim.setImageResource(R.drawable.battery_10);
				} else if (10 <= batteryValue && batteryValue <= 20) {
					mImgBatteryanim.setImageResource(R.drawable.battery_20);
				} else if (20 < batteryValue && batteryValue <= 30) {
					mImgBatteryanim.setImageResource(R.drawable.battery_30);
				} else if (30 < batteryValue && batteryValue <= 40) {
					mImgBatteryanim.setImageResource(R.drawable.battery_40);
				} else if (40 < batteryValue && batteryValue <= 50) {
					mImgBatteryanim.setImageResource(R.drawable.battery_50);
				} else if (50 < batteryValue && batteryValue <= 60) {
					mImgBatteryanim.setImageResource(R.drawable.battery_60);
				} else if (60 < batteryValue && batteryValue <= 70) {
					mImgBatteryanim.setImageResource(R.drawable.battery_70);
				} else if (70 < batteryValue && batteryValue <= 80) {
					mImgBatteryanim.setImageResource(R.drawable.battery_80);
				} else if (80 < batteryValue && batteryValue <= 90) {
					mImgBatteryanim.setImageResource(R.drawable.battery_90);
				} else if (90 < batteryValue && batteryValue <= 100) {
					mImgBatteryanim.setImageResource(R.drawable.battery_100);
				}

				// 充电动画

				int status = intent.getIntExtra("status", 0);
				// Only charging, discharging and not-charging change the icon; unknown, full or
				// any other value leaves the last icon shown.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_UNKNOWN:// 未知
					break;

				case BatteryManager.BATTERY_STATUS_CHARGING:// 充电状态
					mImgCharge.setImageResource(R.drawable.charge_ing);
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:// 未充电

					mImgCharge.setImageResource(R.drawable.charge_ung);

					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:

					mImgCharge.setImageResource(R.drawable.charge_ung);

					break;

				case BatteryManager.BATTERY_STATUS_FULL:// 充满状态
					break;
				}
			}
		}
	}

	private class GradeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows 100 without changing point; the next onCreateView recomputes the score from
			// the process count.
			if ("com.jalteno.value".equals(intent.getAction())) {
				mTxtgrade.setText("100");
			}
		}
	}

}
