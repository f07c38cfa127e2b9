/*
 * Offers the same four-mode choice as DialogActivity and reuses its layout, but keeps the choice
 * in the separate "recoveradiobtnState" preferences under "recovestate". onResume checks the
 * button for the saved number (1 when none), and button clicks only change recovestate. OK saves
 * the choice, broadcasts it with action "com.model.recovestate" and extra "recovestatevalue",
 * starts MyService and closes. Cancel closes without saving.
 */
package com.jalteno.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;

import com.calvetec.doctor.saver.R;
import com.jalteno.application.MyApplication;
import com.jalteno.service.MyService;

/**
 * @description:恢复状态的模式选择Activity
 * 
 * 
 */
public class DialogRecoverActivity extends Activity {
	private Button btn_cancel, btn_ok;
	private RadioButton radio_init, radio_save_ele, radio_limit, radio_fly;
	/**
	 * On-screen choice, 1 to 4; it starts from the saved value in onResume and is only stored when
	 * OK is pressed.
	 */
	int recovestate;
	/**
	 * Value written and broadcast on OK; when recovestate is outside 1 to 4 it keeps its last
	 * value, 0 before any valid choice.
	 */
	int num;
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		MyApplication.getInStance().addActivity(this);

		initView();
		setOnCliker();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences msharedPreferences = getSharedPreferences(
				"recoveradiobtnState", MODE_PRIVATE);
		int valuestate = msharedPreferences.getInt("recovestate", 1);
		recovestate = valuestate;
		// An unexpected stored number leaves all four buttons unchecked.
		switch (valuestate) {
		case 1:
			setRadioStateinit();
			break;
		case 2:
			setRadioStatesave();
			break;
		case 3:
			setRadioStatelimit();
			break;
		case 4:
			setRadioStatefly();
			break;
		default:
			break;
		}
	}

	private void initView() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		radio_init = (RadioButton) findViewById(R.id.radio_init);
		radio_save_ele = (RadioButton) findViewById(R.id.radio_save_ele);
		radio_limit = (RadioButton) findViewById(R.id.radio_limit);
		radio_fly = (RadioButton) findViewById(R.id.radio_fly);
	}

	private void setOnCliker() {
		MyOncliker myOncliker = new MyOncliker();
		RadioBtnOnCliker radioBtnOnCliker = new RadioBtnOnCliker();

		btn_cancel.setOnClickListener(myOncliker);
		btn_ok.setOnClickListener(myOncliker);

		radio_init.setOnClickListener(radioBtnOnCliker);
		radio_save_ele.setOnClickListener(radioBtnOnCliker);
		radio_limit.setOnClickListener(radioBtnOnCliker);
		radio_fly.setOnClickListener(radioBtnOnCliker);
	}

	/**
	 * 
	 * @description:第一个默认的radio的状态
	 * 
	 */
	private void setRadioStateinit() {
		// The four setters each leave exactly one button checked, which is how the screen and
		// recovestate stay in step.
		radio_init.setChecked(true);
		radio_save_ele.setChecked(false);
		radio_limit.setChecked(false);
		radio_fly.setChecked(false);
	}

	/**
	 * 
	 * @description:第二个默认的radio的状态
	 * 
	 */
	private void setRadioStatesave() {
		radio_init.setChecked(false);
		radio_save_ele.setChecked(true);
		radio_limit.setChecked(false);
		radio_fly.setChecked(false);

	}

	/**
	 * 
	 * @description:第三个默认的radio的状态
	 * 
	 */
	private void setRadioStatelimit() {
		radio_init.setChecked(false);
		radio_save_ele.setChecked(false);
		radio_limit.setChecked(true);
		radio_fly.setChecked(false);
	}

	/**
	 * 
	 * @description:第四个默认的radio的状态
	 * 
	 */
	private void setRadioStatefly() {
		radio_init.setChecked(false);
		radio_save_ele.setChecked(false);
		radio_limit.setChecked(false);
		radio_fly.setChecked(true);
	}

	/**
	 * 自定义按钮监听
	 * 
	 */
	private class MyOncliker implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Both buttons fetch the preferences here; only OK writes, so cancelling leaves the
			// saved choice unchanged.
			mSharedPreferences = getSharedPreferences("recoveradiobtnState",
					MODE_PRIVATE);
			editor = mSharedPreferences.edit();
			switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_ok:
				Intent mIntent = new Intent("com.model.recovestate");
				switch (recovestate) {
				// 如果是第一种模式
				case 1:
					num = 1;
					break;
				case 2:
					num = 2;
					break;
				case 3:
					num = 3;
					break;
				case 4:
					num = 4;
					break;
				default:
					break;
				}
				// 将当前点击的模式值保存到SharedPreferences中
				editor.putInt("recovestate", num);
				// commit blocks until written, so the saved value is in place before the broadcast
				// and the service start.
				editor.commit();

				mIntent.putExtra("recovestatevalue", num);
				sendBroadcast(mIntent);

				Intent intentservice = new Intent("com.jalteno.myservice");
				intentservice.setClass(DialogRecoverActivity.this,
						MyService.class);
				// The explicit class set above decides which component starts; the action string
				// only travels along with the intent.
				startService(intentservice);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * radiobutton选择状态
	 */
	private class RadioBtnOnCliker implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio_init:
				setRadioStateinit();
				// A click only updates the on-screen choice; nothing persists until OK.
				recovestate = 1;
				break;
			case R.id.radio_save_ele:
				setRadioStatesave();
				recovestate = 2;
				break;
			case R.id.radio_limit:
				setRadioStatelimit();
				recovestate = 3;
				break;
			case R.id.radio_fly:
				setRadioStatefly();
				recovestate = 4;
				break;
			default:
				break;
			}
		}
	}
}
