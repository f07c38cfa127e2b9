/*
 * Shows two swipeable pages, a ChargeLayout and a PowerLayout, in a ViewPager with two tab labels
 * and a sliding underline image. onCreateView builds the pages and measures the underline bitmap
 * to centre it under the first tab. It then links page changes to the underline animation and
 * label colours, and tab clicks to page changes. destoryReciver is called on both pages when the
 * view is rebuilt and in onDestroy.
 */
package com.jalteno.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.adapter.MyAdapter;
import com.jalteno.layout.ChargeLayout;
import com.jalteno.layout.PowerLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BatteryInfoFragment extends Fragment {
	private View BatteryInfoLayout;
	private List<View> lists = new ArrayList<View>();
	private TextView tv_tab_1;
	private TextView tv_tab_2;
	private ViewPager viewPager;
	private ImageView iv_bottom_line;// 下方移动的游标
	/**
	 * Left margin that centres the underline bitmap within one half of the screen width.
	 */
	private int offSet;
	private int bmWidth;
	private Bitmap cursor;
	private Matrix matrix = new Matrix();
	private Animation animation;
	/**
	 * Page the underline currently sits under; onPageSelected compares it with the new position to
	 * pick the direction.
	 */
	private int currentItem;
	private MyAdapter myAdapter;
	private ChargeLayout chargeLayout;
	private PowerLayout powerLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BatteryInfoLayout = inflater.inflate(R.layout.fragment_batteryinfo, container,
				false);
		// initView must run first, because initeCursor uses iv_bottom_line and the adapter takes
		// lists.
		initView();
		initeCursor();
		myAdapter = new MyAdapter(lists);
		viewPager.setAdapter(myAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Distance between the underline's place under the first tab and under the second.
				// For example, width 1080 and bitmap 100 give offSet 220 and one 540.
				int one = offSet * 2 + bmWidth;
				switch (position) {
				case 0:
					if (currentItem == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
						textColor1();
					}

					break;
				case 1:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, one, 0, 0);
						textColor2();
					}
					break;
				default:
					break;
				}
				currentItem = position;
				animation.setDuration(100);
				// setFillAfter keeps the underline at its end position after the 100 ms slide.
				animation.setFillAfter(true);
				iv_bottom_line.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		tv_tab_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);// 当前是在第一个页卡，点击会交给专门设置viewPage页卡的方法
				textColor1();
			}
		});
		tv_tab_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
				textColor2();
			}
		});
		return BatteryInfoLayout;
	}

	private void textColor1() {
		tv_tab_1.setTextColor(getResources().getColor(R.color.bule));
		tv_tab_2.setTextColor(getResources().getColor(R.color.white));

	}

	private void textColor2() {
		tv_tab_2.setTextColor(getResources().getColor(R.color.bule));
		tv_tab_1.setTextColor(getResources().getColor(R.color.white));

	}

	private void initView() {
		iv_bottom_line = (ImageView) BatteryInfoLayout
				.findViewById(R.id.iv_bottom_line);
		tv_tab_1 = (TextView) BatteryInfoLayout.findViewById(R.id.tv_tab_1);
		tv_tab_2 = (TextView) BatteryInfoLayout.findViewById(R.id.tv_tab_2);
		viewPager = (ViewPager) BatteryInfoLayout.findViewById(R.id.vPager);
		// A view built again replaces the two pages, so the old ones give up their receivers.
		if (chargeLayout != null) {
			chargeLayout.destoryReciver();
			powerLayout.destoryReciver();
		}
		// Cleared so that a rebuilt view holds exactly the two new pages rather than four.
		lists.clear();
		chargeLayout = new ChargeLayout(getActivity());
		powerLayout = new PowerLayout(getActivity());
		lists.add(chargeLayout);
		lists.add(powerLayout);
	}

	private void initeCursor() {
		cursor = BitmapFactory.decodeResource(getResources(),
				R.drawable.battery_b);
		bmWidth = cursor.getWidth();
		// 获得分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 获取偏移量
		offSet = (dm.widthPixels / 2 - bmWidth) / 2;
		// Shifts the underline by offSet so it starts centred under the first tab, for example 220
		// px on a 1080 px screen with a 100 px bitmap.
		matrix.setTranslate(offSet, 0);
		iv_bottom_line.setImageMatrix(matrix);
		// 当前处于第一个页卡
		currentItem = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Relies on onCreateView having run, since both pages are created there.
		chargeLayout.destoryReciver();
		powerLayout.destoryReciver();
	}
}
