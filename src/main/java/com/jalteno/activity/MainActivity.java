/*
 * Hosts the main screen: a banner view, a title line, four bottom tabs that swap fragments, and a
 * settings button. onCreate finds the views, wires one shared click listener and opens tab 0; each
 * tab or settings click first calls AdManager.showAd and acts only in its callback, which then
 * calls setTabSelect or starts SettingActivity. setTabSelect creates each tab fragment once and
 * later only shows or hides it. onResume reads two flags from the "setsaveboot" preferences and
 * starts or stops MyService and FxService to match, and Back goes through a rate dialog before the
 * activity finishes.
 */
package com.jalteno.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.application.MyApplication;
import com.jalteno.fragment.BatteryInfoFragment;
import com.jalteno.fragment.DepthToolFragment;
import com.jalteno.fragment.EleSaveModelFragment;
import com.jalteno.fragment.ElectricMangerFragment;
import com.jalteno.service.FxService;
import com.jalteno.service.MyService;
import com.jalteno.tools.MyToast;
import com.mobcells.CellsView;
import com.mobcells.MobCells;
import com.umeng.analytics.MobclickAgent;

import rate.mobcells.Rate;
import rate.mobcells.SSButtonPressListener;

@SuppressLint("NewApi") 
public class MainActivity extends FragmentActivity{
	/**
	 * Tab row containers; clicks on these, not on the icons or labels, drive tab switching.
	 */
	private View mElectricMangerLayout,mBatteryInfoLayout,mDepthToolLayout,mEleSaveModelLayout;
	private ImageView ele_mgr_img,battery_info_img,depth_tool_img,ele_save_img;
	private TextView ele_mgr_txt,battery_info_txt,depth_tool_txt,ele_save_txt,title_info;
	private ImageButton img_btn_setting;
	private ElectricMangerFragment mElectricMangerFragment;
	private BatteryInfoFragment mBatteryInfoFragment;
	private DepthToolFragment mDepthToolFragment;
	private EleSaveModelFragment mEleSaveModelFragment;
	/**
	 * Assigned in onCreate after the click listeners are wired, but before any path that reads it.
	 */
	private FragmentManager fManager;
	private CellsView cellsView;
	/**
	 * Time of the last Back press that showed the exit toast, in milliseconds since the epoch; 0
	 * until the first one.
	 */
	private long mExitTime;
	/**
	 * Index of the visible tab, 0 to 3, also used to pick the title string.
	 */
	private int currentTab=0;
	/**
	 * LoadingActivity sends 99999 here on Back, which closes the loading screen.
	 */
	public static Handler mAdHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==99999){
				LoadingActivity.loadingActivityInstant.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setResult(RESULT_CANCELED);
    	setContentView(R.layout.activity_main);
    	MyApplication.getInStance().addActivity(this);
    	if(cellsView==null){
    		cellsView=new CellsView(this);
        }
    	// The banner view is placed in this container here and handed to MobCells.onResume on
    	// every resume.
    	LinearLayout bannerLayout=(LinearLayout)findViewById(R.id.layout);
    	bannerLayout.addView(cellsView);
		initView();
		setOncliker();
		// setTabSelect needs fManager, so it must be set before the first tab is selected.
		fManager=this.getSupportFragmentManager();
		setTabSelect(0);
	}

	private void initView() {
		mBatteryInfoLayout=findViewById(R.id.ele_info_Layout);
		mDepthToolLayout=findViewById(R.id.depth_tool_Layout);
		mElectricMangerLayout=findViewById(R.id.ele_mgr_Layout);
		mEleSaveModelLayout=findViewById(R.id.ele_save_Layout);
		battery_info_img=(ImageView)findViewById(R.id.ele_info_img);
		depth_tool_img=(ImageView)findViewById(R.id.depth_tool_img);
		ele_mgr_img=(ImageView)findViewById(R.id.ele_mgr_img);
		ele_save_img=(ImageView)findViewById(R.id.ele_save_img);
		battery_info_txt=(TextView)findViewById(R.id.ele_info_txt);
		depth_tool_txt=(TextView)findViewById(R.id.depth_tool_txt);
		ele_mgr_txt=(TextView)findViewById(R.id.ele_mgr_txt);
		ele_save_txt=(TextView)findViewById(R.id.ele_save_txt);
		title_info=(TextView)findViewById(R.id.title_info);
		img_btn_setting=(ImageButton)findViewById(R.id.img_btn_setting);
	}
	private void titleInfo(String info){
		title_info.setText(info);
	}
	private void setOncliker() {
		MyOnClick myOnClick=new MyOnClick();
		mBatteryInfoLayout.setOnClickListener(myOnClick);
		mDepthToolLayout.setOnClickListener(myOnClick);
		mElectricMangerLayout.setOnClickListener(myOnClick);
		mEleSaveModelLayout.setOnClickListener(myOnClick);
		img_btn_setting.setOnClickListener(myOnClick);
	}

	/**
	 * Any index other than 0, 1 or 2 falls into the default branch and selects tab 3. A fragment
	 * is added the first time its tab opens and only shown afterwards, so each keeps its state
	 * while hidden.
	 */
	private void setTabSelect(int i){
		// Resets every tab to its normal look, so only the chosen tab is drawn highlighted below.
		clearSelect();
		FragmentTransaction transaction=fManager.beginTransaction();
		// Hiding all existing fragments first leaves only the chosen one visible once the
		// transaction commits.
		hideFragments(transaction);
		// Ordered to match currentTab: 0 manager, 1 info, 2 model, 3 tool; for example i = 7 sets
		// currentTab to 3 and shows the tool title.
		String []info={getResources().getString(R.string.elemgr),
				getResources().getString(R.string.eleinfo),
				getResources().getString(R.string.elemodel),
				getResources().getString(R.string.tool)};
		switch (i) {
		case 0:
			ele_mgr_img.setImageResource(R.drawable.power_mgr_p);
			ele_mgr_txt.setTextColor(Color.WHITE);
			if(mElectricMangerFragment==null){
				mElectricMangerFragment=new ElectricMangerFragment();
				transaction.add(R.id.content, mElectricMangerFragment);
			}else{
				transaction.show(mElectricMangerFragment);
			}
			currentTab=0;
			break;
		case 1:
			battery_info_img.setImageResource(R.drawable.power_charge_p);
			battery_info_txt.setTextColor(Color.WHITE);
			if(mBatteryInfoFragment==null){
				mBatteryInfoFragment=new BatteryInfoFragment();
				transaction.add(R.id.content, mBatteryInfoFragment);
			}else{
				transaction.show(mBatteryInfoFragment);
			}
			currentTab=1;
			break;
		case 2:
			ele_save_img.setImageResource(R.drawable.power_mode_p);
			ele_save_txt.setTextColor(Color.WHITE);
			if(mEleSaveModelFragment==null){
				mEleSaveModelFragment=new EleSaveModelFragment();
				transaction.add(R.id.content, mEleSaveModelFragment);
			}else{
				transaction.show(mEleSaveModelFragment);
			}
			currentTab=2;
			break;

		default:
			depth_tool_img.setImageResource(R.drawable.power_tool_p);
			depth_tool_txt.setTextColor(Color.WHITE);
			if(mDepthToolFragment==null){
				mDepthToolFragment=new DepthToolFragment();
				transaction.add(R.id.content, mDepthToolFragment);
			}else{
				transaction.show(mDepthToolFragment);
			}
			currentTab=3;
			break;
		}
		titleInfo(info[currentTab]);
		// Unlike commit, this does not throw if the activity state has already been saved, which
		// matters because setTabSelect also runs from ad callbacks.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if(mEleSaveModelFragment!=null){
			transaction.hide(mEleSaveModelFragment);
		}
		if(mElectricMangerFragment!=null){
			transaction.hide(mElectricMangerFragment);
		}
		if(mBatteryInfoFragment!=null){
			transaction.hide(mBatteryInfoFragment);
		}
		if(mDepthToolFragment!=null){
			transaction.hide(mDepthToolFragment);
		}
	}

	private void clearSelect() {
		ele_mgr_img.setImageResource(R.drawable.power_mgr_n);
		ele_mgr_txt.setTextColor(getResources().getColor(R.color.txtcolor));
		battery_info_img.setImageResource(R.drawable.power_charge_n);
		battery_info_txt.setTextColor(getResources().getColor(R.color.txtcolor));
		ele_save_img.setImageResource(R.drawable.power_mode_n);
		ele_save_txt.setTextColor(getResources().getColor(R.color.txtcolor));
		depth_tool_img.setImageResource(R.drawable.power_tool_n);
		depth_tool_txt.setTextColor(getResources().getColor(R.color.txtcolor));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back is consumed here and goes to the rate dialog; the activity ends only through
			// one of the two listeners.
			Rate.showRateDialog(this, true, new SSButtonPressListener() {
	    	 	
				@Override
	    	 	public void onPress(Dialog dialog) {
	    	 		// The first listener needs two presses within 2 seconds. With mExitTime 0, a
	    	 		// press at 10000 ms shows the toast and stores 10000; a press at 11500 ms
	    	 		// gives 1500, not over 2000, so the activity finishes.
	    	 		if ((System.currentTimeMillis()-mExitTime) > 2000) {
						mExitTime = System.currentTimeMillis();
						MyToast.showToast(MainActivity.this, getResources().getString(R.string.exitapp));
		     		} else {
		     			finish();
		         	}
	    	 	}
	    	 }, new SSButtonPressListener() {
	    	 	
				@Override
	    	 	public void onPress(Dialog dialog) {
	    	 		// The second listener finishes at once, with no double-press check.
	    	 		finish();
	    	 	}
	    	 }, null);
			return true;
		}else{
			 return super.onKeyDown(keyCode, event); 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobCells.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// The preferences are read on every resume, so a change made while another screen was in
		// front takes effect on return.
		super.onResume();
		MobCells.onResume(this, cellsView);
		SharedPreferences mSharedPreferences=getSharedPreferences("setsaveboot", MODE_PRIVATE);
		boolean isStatusBar=mSharedPreferences.getBoolean("isStatusBar", false);
		boolean isSwitch=mSharedPreferences.getBoolean("isSwitch", false);
		// isStatusBar true stops MyService and false starts it; a missing key counts as false, so
		// the service starts by default.
		if(isStatusBar){
			Intent intentp=new Intent();
		    intentp.setClass(this, MyService.class);
		    stopService(intentp);
		}else{
			Intent intentp=new Intent();
		    intentp.setClass(this, MyService.class);
		    startService(intentp);
		}
		// Same rule for FxService: it runs unless isSwitch is true.
		if(isSwitch){// floating window turned off
			Intent intent2 = new Intent();  
	        intent2.setClass(this, FxService.class);  
	        stopService(intent2);
		}else{
			Intent intent2 = new Intent();  
	        intent2.setClass(this, FxService.class);  
	        startService(intent2);
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * One instance serves all five clickable views and tells them apart by view id.
	 */
	private class MyOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_btn_setting:
				// The destination opens only from showFinish, whatever statusCode it receives, so
				// nothing happens until AdManager calls back.
				AdManager.showAd(MainActivity.this,new AdManager.AdShowListener() {
					@Override
					public void showFinish(int statusCode) {
						Intent intent=new Intent();
						intent.setClass(MainActivity.this,SettingActivity.class);
						MainActivity.this.startActivity(intent);
					}
				});
				break;
			case R.id.ele_mgr_Layout:
				AdManager.showAd(MainActivity.this,new AdManager.AdShowListener() {
					@Override
					public void showFinish(int statusCode) {
						MainActivity.this.setTabSelect(0);
					}
				});
				break;
			case R.id.ele_info_Layout:
				AdManager.showAd(MainActivity.this,new AdManager.AdShowListener() {
					@Override
					public void showFinish(int statusCode) {
						MainActivity.this.setTabSelect(1);
					}
				});
				break;
			case R.id.ele_save_Layout:
				AdManager.showAd(MainActivity.this,new AdManager.AdShowListener() {
					@Override
					public void showFinish(int statusCode) {
						MainActivity.this.setTabSelect(2);
					}
				});
				break;
			case R.id.depth_tool_Layout:
				AdManager.showAd(MainActivity.this,new AdManager.AdShowListener() {
					@Override
					public void showFinish(int statusCode) {
						MainActivity.this.setTabSelect(3);
					}
				});
				break;
			default:
				break;
			}
		}
		
	}
	
}
