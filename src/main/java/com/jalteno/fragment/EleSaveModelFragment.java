/*
 * Shows three settings pages in a pager and keeps the tab colors and a sliding underline in step
 * with the selected page. onCreateView must run initView before initeCursor, because the cursor
 * step uses the matrix and underline view that initView sets up. Swipes and tab clicks both end in
 * onPageSelected, which recolors the tabs and animates the underline from the previous page's slot
 * to the new one. Two of the pages hold receivers, which are released when the view is rebuilt and
 * in onDestroy.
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
import com.jalteno.layout.EleSetLayout;
import com.jalteno.layout.ModelDeployLayout;
import com.jalteno.layout.TimeChangeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts three settings pages in a ViewPager with a tab strip and a sliding underline cursor.
 */
@SuppressLint("NewApi")
public class EleSaveModelFragment extends Fragment implements View.OnClickListener {

	private ViewPager viewPager;

	private MyAdapter myAdapter;

	private TextView tv_tab_1, tv_tab_2, tv_tab_3;

	private ImageView iv_bottom_line;
	/**
	 * Gap on each side of the cursor inside one tab slot, so each tab spans offSet * 2 + bmWidth
	 * pixels.
	 */
	private int offSet;
	private int bmWidth;
	private Bitmap cursor;

	private Matrix matrix;
	private List<View> lists;

	boolean flag = false;

	private ModelDeployLayout modelDeployLayout;// 模式设置
	private EleSetLayout eleSetLayout;// 省电设置
	private TimeChangeLayout mChangeLayout;// 时间变速

	private View EleSaveModelLayout;
	private Animation animation;
	/**
	 * Index of the page the underline sits under; onPageSelected reads it as the animation's start
	 * slot before overwriting it.
	 */
	private int currentItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EleSaveModelLayout = inflater.inflate(R.layout.fragment_elesave,
				container, false);
		initView();
		initeCursor();

		setOnCliker();

		myAdapter = new MyAdapter(lists);

		viewPager.setAdapter(myAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Slot offsets relative to the first tab are 0, offSet * 2 + bmWidth and offSet *
				// 4 + bmWidth * 2. With offSet 80 and bmWidth 200 these are 0, 360 and 720, thirds
				// of a 1080-pixel screen. Each case animates from the old slot to the new one.
				switch (position) {
				case 0:
					if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2
								+ bmWidth, 0, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4
								+ bmWidth * 2, 0, 0, 0);
					}
					textColor1();
					break;
				case 1:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 2
								+ bmWidth, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4
								+ bmWidth * 2, offSet * 2 + bmWidth, 0, 0);
					}
					textColor2();
					break;
				case 2:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 4
								+ bmWidth * 2, 0, 0);
					} else if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2
								+ bmWidth, offSet * 4 + bmWidth * 2, 0, 0);
					}
					textColor3();
					break;
				default:
					break;
				}
				// Updated only after the animation is built, because the start slot depends on the
				// previous page.
				currentItem = position;
				animation.setDuration(100);
				// Fill-after keeps the underline at the end slot once the 100 ms animation
				// finishes.
				animation.setFillAfter(true);
				iv_bottom_line.startAnimation(animation);
			}
		});

		return EleSaveModelLayout;
	}

	private void setOnCliker() {
		tv_tab_1.setOnClickListener(this);
		tv_tab_2.setOnClickListener(this);
		tv_tab_3.setOnClickListener(this);
	}

	/**
	 * Marks tab 1 with the highlight color and the other two with white; textColor2 and textColor3
	 * do the same for their own tab.
	 */
	private void textColor1() {
		tv_tab_1.setTextColor(getResources().getColor(R.color.bule));
		tv_tab_2.setTextColor(getResources().getColor(R.color.white));
		tv_tab_3.setTextColor(getResources().getColor(R.color.white));
	}

	private void textColor2() {
		tv_tab_2.setTextColor(getResources().getColor(R.color.bule));
		tv_tab_1.setTextColor(getResources().getColor(R.color.white));
		tv_tab_3.setTextColor(getResources().getColor(R.color.white));
	}

	private void textColor3() {
		tv_tab_3.setTextColor(getResources().getColor(R.color.bule));
		tv_tab_2.setTextColor(getResources().getColor(R.color.white));
		tv_tab_1.setTextColor(getResources().getColor(R.color.white));
	}

	private void initView() {
		iv_bottom_line = (ImageView) EleSaveModelLayout
				.findViewById(R.id.iv_bottom_line);
		tv_tab_1 = (TextView) EleSaveModelLayout.findViewById(R.id.tv_tab_1);
		tv_tab_2 = (TextView) EleSaveModelLayout.findViewById(R.id.tv_tab_2);
		tv_tab_3 = (TextView) EleSaveModelLayout.findViewById(R.id.tv_tab_3);
		viewPager = (ViewPager) EleSaveModelLayout.findViewById(R.id.vPager);
		matrix = new Matrix();

		// The order of additions fixes the page indices: 0 is the mode page, 1 the time page and 2
		// the power-saving page, matching tabs 1 to 3.
		lists = new ArrayList<View>();
		// A view built again replaces the pages, so the old ones give up their receivers.
		if (mChangeLayout != null) {
			eleSetLayout.destoryReceiver();
			mChangeLayout.destoryReciver();
		}
		modelDeployLayout = new ModelDeployLayout(getActivity());
		eleSetLayout = new EleSetLayout(getActivity());
		mChangeLayout = new TimeChangeLayout(getActivity());

		lists.add(modelDeployLayout);
		lists.add(mChangeLayout);
		lists.add(eleSetLayout);

	}

	private void initeCursor() {
		cursor = BitmapFactory.decodeResource(getResources(),
				R.drawable.battery_b);
		bmWidth = cursor.getWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Divides the screen into three equal slots and centres the cursor in each: a width of
		// 1080 and a bitmap width of 200 give (1080 - 600) / 6 = 80, and the matrix shifts the
		// bitmap by that amount under the first tab.
		offSet = (dm.widthPixels - bmWidth * 3) / 6;
		matrix.setTranslate(offSet, 0);
		iv_bottom_line.setImageMatrix(matrix);
		currentItem = 0;
	}

	@Override
	public void onClick(View v) {
		// A page change from setCurrentItem also reaches onPageSelected, which moves the cursor;
		// the direct recolor here also covers a click on the page already shown.
		switch (v.getId()) {
		case R.id.tv_tab_1:
			viewPager.setCurrentItem(0);
			textColor1();
			break;
		case R.id.tv_tab_2:
			viewPager.setCurrentItem(1);
			textColor2();
			break;
		case R.id.tv_tab_3:
			viewPager.setCurrentItem(2);
			textColor3();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eleSetLayout.destoryReceiver();
		mChangeLayout.destoryReciver();
	}

}
