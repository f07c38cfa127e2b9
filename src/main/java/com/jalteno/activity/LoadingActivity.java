/*
 * Shows a waiting layout without a title bar and exposes the instance through a static field; Back
 * is consumed and forwarded as message 99999 to MainActivity's handler.
 */
package com.jalteno.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.calvetec.doctor.saver.R;

public class LoadingActivity extends Activity {
	
	public static LoadingActivity loadingActivityInstant;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, since Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mob_waiting);
		loadingActivityInstant = LoadingActivity.this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		
		// Returning true for Back consumes it, so other keys are reported unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.mAdHandler.sendEmptyMessage(99999);
			flag = true;
		}
		return flag;
	}
}
