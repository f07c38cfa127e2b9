/*
 * Shows a grid of two tools built from an image array and two string resources through a
 * SimpleAdapter. Tapping an item first shows an ad through AdManager. Once AdManager reports that
 * the ad has finished, the fragment opens the activity for the tapped position.
 */
package com.jalteno.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.AdManager;
import com.jalteno.activity.RamClearActivity;
import com.jalteno.activity.SeftTurnOnMgrActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DepthToolFragment extends Fragment {
	View DepthToolLayout;
	private GridView mGridView;
	// 图片的数组
	private int[] array_img = { R.drawable.memory_clean, R.drawable.self_start };
	/**
	 * Rebuilt on every getData() call.
	 */
	List<Map<String, Object>> data = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DepthToolLayout = inflater.inflate(R.layout.fragment_depthtool,
				container, false);
		initView();
		// The keys "img" and "txt" must match those getData puts in each map; each key binds to
		// the view id at the same index.
		SimpleAdapter sAdapter = new SimpleAdapter(getActivity(), getData(),
				R.layout.tool_item, new String[] { "img", "txt" }, new int[] {
						R.id.img, R.id.txt });

		mGridView.setAdapter(sAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Copied into a final local so the ad callback, which runs later, can read it.
				final int pos = position;
				AdManager.showAd(getActivity(), new AdManager.AdShowListener() {
					@Override
					public void showFinish(int statusCode) {
						Intent intent = new Intent();
						// Positions follow the order of array_img and of the text array in
						// getData: 0 is RamClearActivity, 1 is SeftTurnOnMgrActivity.
						switch (pos) {
						case 0:
							intent.setClass(getActivity(),
									RamClearActivity.class);
							break;
						case 1:
							intent.setClass(getActivity(),
									SeftTurnOnMgrActivity.class);
							break;
						}
						// Runs when the ad finishes, so the fragment must still be attached to an
						// activity at that point.
						getActivity().startActivity(intent);
					}
				});
			}
		});
		return DepthToolLayout;
	}

	private void initView() {
		mGridView = (GridView) DepthToolLayout.findViewById(R.id.grid);
	}

	// 将数据源放在这个方法里
	private List<Map<String, Object>> getData() {
		// key为字符串，这里是应为simpleadapter的第一个参数是string，就是为了和设置的那个相同
		String[] array_txt = {getResources().getString(R.string.ramclear),getResources().getString(R.string.selfturn) };
		// The text array is indexed by the image loop, so it needs at least as many entries as
		// array_img.
		data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array_img.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// With two images this yields two maps; for example, index 0 maps img to memory_clean
			// and txt to the ramclear string.
			map.put("img", array_img[i]);
			map.put("txt", array_txt[i]);
			data.add(map);
		}
		return data;

	}
}
