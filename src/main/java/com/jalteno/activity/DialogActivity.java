/*
 * Lets the user pick one of four power modes, numbered 1 to 4, and applies the choice on OK.
 * onResume reloads the saved number from the "radiobtnState" preferences (1 when none) and checks
 * the matching button, and each button click updates the field state. OK stores state under
 * "state", broadcasts it with action "com.model.state" and extra "statevalue", starts MyService
 * and closes. Cancel closes without saving.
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
 * 
 * @description: 省电模式选择的DialogActivity,默认为初始化模式
 * 
 * @package com.jalteno.activity
 */
public class DialogActivity extends Activity {
	private Button btn_cancel;
	private Button btn_ok;
	private RadioButton radio_init, radio_save_ele, radio_limit, radio_fly;
	/**
	 * Mode chosen on screen, 1 to 4; it differs from the saved value until OK is pressed.
	 */
	int state;
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Value actually saved and broadcast on OK; if state is outside 1 to 4, it keeps its previous
	 * value, 0 on first use.
	 */
	int num;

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
				"radiobtnState", MODE_PRIVATE);
		int valuestate = msharedPreferences.getInt("state", 1);
		state = valuestate;
		// A stored value outside 1 to 4 checks no button, though state still holds it.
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
	 * @description:第一个radio的状态
	 * 
	 */
	private void setRadioStateinit() {
		// Each of the four setters checks exactly one button and clears the other three, so the
		// screen shows a single choice that matches state.
		radio_init.setChecked(true);
		radio_save_ele.setChecked(false);
		radio_limit.setChecked(false);
		radio_fly.setChecked(false);
	}

	/**
	 * 
	 * @description:第二个radio的状态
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
	 * @description:第三个radio的状态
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
	 * @description:第四个radio的状态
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
			// Preferences and editor are fetched on every click, cancel included, but only the OK
			// branch writes through them.
			mSharedPreferences = getSharedPreferences("radiobtnState",
					MODE_PRIVATE);
			editor = mSharedPreferences.edit();
			switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_ok:
				Intent mIntent = new Intent("com.model.state");
				switch (state) {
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
				editor.putInt("state", num);
				// commit writes synchronously, so the mode is stored before the broadcast and the
				// service start below.
				editor.commit();

				mIntent.putExtra("statevalue", num);
				sendBroadcast(mIntent);

				Intent intentservice = new Intent("com.jalteno.myservice");
				// setClass makes the intent explicit, targeting MyService directly while keeping
				// the action string on it.
				intentservice.setClass(DialogActivity.this, MyService.class);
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
				// Only the on-screen choice changes here; nothing is saved until OK.
				state = 1;
				break;
			case R.id.radio_save_ele:
				setRadioStatesave();
				state = 2;
				break;
			case R.id.radio_limit:
				setRadioStatelimit();
				state = 3;
				break;
			case R.id.radio_fly:
				setRadioStatefly();
				state = 4;
				break;
			default:
				break;
			}
		}
	}
}
