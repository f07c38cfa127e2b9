/*
 * Splash screen that prepares both ad SDKs, waits for a configurable delay and shows a MobCells
 * view. When that view reports 10001 it falls back to an AdMob interstitial, and then it opens
 * MainActivity.
 */
package com.jalteno.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mobcells.CellsMsg;
import com.mobcells.HViewListener;
import com.mobcells.MobCells;

public class H5View extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdManager.init(this, "YOUR_ADMOB_AD_UNIT_ID");
		MobCells.init(this, "YOUR_MOBCELLS_APP_ID");
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MobCells.showHView(H5View.this, new HViewListener() {

					@Override
					public void onFinish(int statusCode) {
						// AdManager reports finish whether its ad closed or was never shown, so
						// every path ends in jump.
						if (statusCode == 10001) {
							AdManager.showAd(H5View.this,
									new AdManager.AdShowListener() {

										@Override
										public void showFinish(int statusCode) {
											jump();
										}
									});

						} else {
							jump();
						}
					}
				});
			}
		}, Integer.parseInt(CellsMsg.getConfig(this, "loadingtime", "2500")));// 展示广告前的延迟时间，单位毫秒
	}

	public void jump() {
		Intent intent = new Intent();
		intent.setClass(H5View.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Back is ignored, so the splash can't be left before jump runs.
	 */
	@Override
	public void onBackPressed() {
	}
}
