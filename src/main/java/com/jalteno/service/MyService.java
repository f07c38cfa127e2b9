/*
 * Keeps a partial wake lock while the service lives, listens for battery-changed broadcasts, and
 * posts an ongoing notification whose icon shows the battery percentage. A second listener reads a
 * saved strategy number and runs fixed device-setting changes when the percentage lands on 10, 20,
 * 30, 40 or 50. onCreate takes the wake lock and builds the strategy receiver, onStart registers
 * both receivers and gets the notification manager, and onDestroy releases and unregisters them.
 * The receivers and getNotification share the notification fields, and every post uses id 0, so
 * each update replaces the last.
 */
package com.jalteno.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.MainActivity;
import com.jalteno.tools.BuletoolControl;
import com.jalteno.tools.LightnessControl;
import com.jalteno.tools.NetWorkControl;
import com.jalteno.tools.SoundControl;

public class MyService extends Service {
	WindowManager mWindowManager;
	WindowManager.LayoutParams wmParams;
	LinearLayout mFloatLayout;
	ImageView mFloatView;

	/**
	 * Null until acquireWakeLock runs, and set back to null in onDestroy so a later acquire
	 * creates a new lock.
	 */
	PowerManager.WakeLock mWakeLock;

	/**
	 * service和BroadcastReceiver结合可以在后台做好多操作，实质上说没有后台，这样运行就好像在后台运行
	 */
	BatteryReceiver mBatteryReceiver;
	/**
	 * 一个状态栏
	 */
	private NotificationManager notifyManager = null;
	/**
	 * Written by batteryChangedReceiver on each broadcast, then posted under id 0.
	 */
	private Notification notification = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The lock is taken before any receiver exists, so the CPU keeps running for as long as
		// the service lives.
		acquireWakeLock();
        // This is only built here and registered in onStart, so the unregister in onDestroy relies
        // on onStart having run first.
        mBatteryReceiver=new BatteryReceiver();
	}

	/**
	 * 获取唤醒锁,使CPU保持运行.
	 */
	private void acquireWakeLock() {
		// The null check means repeated calls keep a single lock, not a stack of acquired ones.
		if (null == mWakeLock) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A partial lock keeps the CPU on while the screen may still turn off, and
			// ON_AFTER_RELEASE makes the release count as user activity for the screen timeout.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "");
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		//IntentFilter类：接收哪些广播的，ACTION_BATTERY_CHANGED：电量变化时
		IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
		// once, and both receivers run soon after start without waiting for a change.
		registerReceiver(mBatteryReceiver, mIntentFilter);
		//以下这段代码将电量显示在通知栏上
		IntentFilter batteryChangeReceiverFilter = new IntentFilter();
        batteryChangeReceiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryChangedReceiver, batteryChangeReceiverFilter);
        // Receivers are called on the main thread after onStart returns, so notifyManager is set
        // before batteryChangedReceiver first uses it.
        notifyManager = (NotificationManager) this
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        
        //这段代码根mBatteryReceiver是多余的
        // 创建BroadcastReceiver对象
        BroadcastReceiver m_batinfo = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // 电池等级 
                int level = intent.getIntExtra("level", 0);
                // 电池等级总长                
                int scale = intent.getIntExtra("scale", 100);
                // 电池状况       
                int status = intent.getIntExtra("status", 0);
                if(status==BatteryManager.BATTERY_STATUS_CHARGING){
                    notification = getNotification(getChargingIcon(level*100
                            /scale),getResources().getString(R.string.elemonitoring), 
                            System.currentTimeMillis(),getResources().getString(R.string.elenum),
                            getResources().getString(R.string.battery_info_status_charging));
                }else{
                    notification = getNotification(getChargingIcon(level*100
                            /scale),getResources().getString(R.string.elemonitoring), 
                            System.currentTimeMillis(),getResources().getString(R.string.elenum),
                            getResources().getString(R.string.charge));
                }
                notifyManager.notify(0, notification);
            }
        };
	}

	/**
	 * Builds and posts the battery notification on every broadcast. For example, level 45 with
	 * scale 100 gives 45, which selects style1_battery_45, and the text depends on whether the
	 * status is charging.
	 */
	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			// Only BATTERY_STATUS_CHARGING takes the charging text. Full, discharging and
			// not-charging states all fall to the else branch.
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				notification = getNotification(getChargingIcon(level * 100
						/ scale), getResources().getString(R.string.elemonitoring), 
						System.currentTimeMillis(),getResources().getString(R.string.elenum), 
						getResources().getString(R.string.battery_info_status_charging));
			} else {
				notification = getNotification(
						getChargingIcon(level * 100 / scale),
						getResources().getString(R.string.elemonitoring), System.currentTimeMillis(), 
						getResources().getString(R.string.elenum),getResources().getString( 
								R.string.charge));
			}
			// Reusing id 0 replaces the previous notification instead of stacking a new one, and
			// onDestroy cancels this same id.
			notifyManager.notify(0, notification);
		}
	};

	/**
	 * 创建常驻通知栏的电量通知,点击后打开主界面
	 * 
	 * @param notificationIcon
	 * @param tickerText
	 * @param when
	 * @param contentTitle
	 * @param contentText
	 * @return
	 */
	@SuppressLint("NewApi")
	private Notification getNotification(int notificationIcon,
			String tickerText, long when, String contentTitle,
			String contentText
			) {

		// when is the time shown on the notification, and tickerText is the text announced as it
		// appears.
		Notification notification = new Notification(notificationIcon,
				tickerText, when);

		Context context = getApplicationContext();

		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context, not from an activity.
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The request code and intent are the same on every call, so each notification points to
		// the same pending intent.
		PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent, 0);
		// setLatestEventInfo is gone from the SDK; these are the fields it filled.
		notification.contentIntent = pIntent;
		// Title and text go straight into extras, where the system reads them when it shows the
		// notification.
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);

		// FLAG_ONGOING_EVENT keeps the notification in place when the user clears notifications,
		// so it stays until onDestroy cancels it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		return notification;
	}

	/**
	 * 通过电量百分比选择图标(就是右边显示百分比的那个图标)
	 * 
	 * @param elePercentage
	 * @return
	 */
	private int getChargingIcon(int elePercentage) {
		// style1_battery_0 is the result for 0 and for any value outside 1 to 100. A computed 105
		// or a negative value also shows the empty icon.
		int resId = R.drawable.style1_battery_0;
		// There is one case per whole percentage, so the icon follows each single-point change in
		// the value.
		switch (elePercentage) {
		case 1:
			resId = R.drawable.style1_battery_1;
			break;
		case 2:
			resId = R.drawable.style1_battery_2;
			break;
		case 3:
			resId = R.drawable.style1_battery_3;
			break;
		case 4:
			resId = R.drawable.style1_battery_4;
			break;
		case 5:
			resId = R.drawable.style1_battery_5;
			break;
		case 6:
			resId = R.drawable.style1_battery_6;
			break;
		case 7:
			resId = R.drawable.style1_battery_7;
			break;
		case 8:
			resId = R.drawable.style1_battery_8;
			break;
		case 9:
			resId = R.drawable.style1_battery_9;
			break;
		case 10:
			resId = R.drawable.style1_battery_10;
			break;
		case 11:
			resId = R.drawable.style1_battery_11;
			break;
		case 12:
			resId = R.drawable.style1_battery_12;
			break;
		case 13:
			resId = R.drawable.style1_battery_13;
			break;
		case 14:
			resId = R.drawable.style1_battery_14;
			break;
		case 15:
			resId = R.drawable.style1_battery_15;
			break;
		case 16:
			resId = R.drawable.style1_battery_16;
			break;
		case 17:
			resId = R.drawable.style1_battery_17;
			break;
		case 18:
			resId = R.drawable.style1_battery_18;
			break;
		case 19:
			resId = R.drawable.style1_battery_19;
			break;
		case 20:
			resId = R.drawable.style1_battery_20;
			break;
		case 21:
			resId = R.drawable.style1_battery_21;
			break;
		case 22:
			resId = R.drawable.style1_battery_22;
			break;
		case 23:
			resId = R.drawable.style1_battery_23;
			break;
		case 24:
			resId = R.drawable.style1_battery_24;
			break;
		case 25:
			resId = R.drawable.style1_battery_25;
			break;
		case 26:
			resId = R.drawable.style1_battery_26;
			break;
		case 27:
			resId = R.drawable.style1_battery_27;
			break;
		case 28:
			resId = R.drawable.style1_battery_28;
			break;
		case 29:
			resId = R.drawable.style1_battery_29;
			break;
		case 30:
			resId = R.drawable.style1_battery_30;
			break;
		case 31:
			resId = R.drawable.style1_battery_31;
			break;
		case 32:
			resId = R.drawable.style1_battery_32;
			break;
		case 33:
			resId = R.drawable.style1_battery_33;
			break;
		case 34:
			resId = R.drawable.style1_battery_34;
			break;
		case 35:
			resId = R.drawable.style1_battery_35;
			break;
		case 36:
			resId = R.drawable.style1_battery_36;
			break;
		case 37:
			resId = R.drawable.style1_battery_37;
			break;
		case 38:
			resId = R.drawable.style1_battery_38;
			break;
		case 39:
			resId = R.drawable.style1_battery_39;
			break;
		case 40:
			resId = R.drawable.style1_battery_40;
			break;
		case 41:
			resId = R.drawable.style1_battery_41;
			break;
		case 42:
			resId = R.drawable.style1_battery_42;
			break;
		case 43:
			resId = R.drawable.style1_battery_43;
			break;
		case 44:
			resId = R.drawable.style1_battery_44;
			break;
		case 45:
			resId = R.drawable.style1_battery_45;
			break;
		case 46:
			resId = R.drawable.style1_battery_46;
			break;
		case 47:
			resId = R.drawable.style1_battery_47;
			break;
		case 48:
			resId = R.drawable.style1_battery_48;
			break;
		case 49:
			resId = R.drawable.style1_battery_49;
			break;
		case 50:
			resId = R.drawable.style1_battery_50;
			break;
		case 51:
			resId = R.drawable.style1_battery_51;
			break;
		case 52:
			resId = R.drawable.style1_battery_52;
			break;
		case 53:
			resId = R.drawable.style1_battery_53;
			break;
		case 54:
			resId = R.drawable.style1_battery_54;
			break;
		case 55:
			resId = R.drawable.style1_battery_55;
			break;
		case 56:
			resId = R.drawable.style1_battery_56;
			break;
		case 57:
			resId = R.drawable.style1_battery_57;
			break;
		case 58:
			resId = R.drawable.style1_battery_58;
			break;
		case 59:
			resId = R.drawable.style1_battery_59;
			break;
		case 60:
			resId = R.drawable.style1_battery_60;
			break;
		case 61:
			resId = R.drawable.style1_battery_61;
			break;
		case 62:
			resId = R.drawable.style1_battery_62;
			break;
		case 63:
			resId = R.drawable.style1_battery_63;
			break;
		case 64:
			resId = R.drawable.style1_battery_64;
			break;
		case 65:
			resId = R.drawable.style1_battery_65;
			break;
		case 66:
			resId = R.drawable.style1_battery_66;
			break;
		case 67:
			resId = R.drawable.style1_battery_67;
			break;
		case 68:
			resId = R.drawable.style1_battery_68;
			break;
		case 69:
			resId = R.drawable.style1_battery_69;
			break;
		case 70:
			resId = R.drawable.style1_battery_70;
			break;
		case 71:
			resId = R.drawable.style1_battery_71;
			break;
		case 72:
			resId = R.drawable.style1_battery_72;
			break;
		case 73:
			resId = R.drawable.style1_battery_73;
			break;
		case 74:
			resId = R.drawable.style1_battery_74;
			break;
		case 75:
			resId = R.drawable.style1_battery_75;
			break;
		case 76:
			resId = R.drawable.style1_battery_76;
			break;
		case 77:
			resId = R.drawable.style1_battery_77;
			break;
		case 78:
			resId = R.drawable.style1_battery_78;
			break;
		case 79:
			resId = R.drawable.style1_battery_79;
			break;
		case 80:
			resId = R.drawable.style1_battery_80;
			break;
		case 81:
			resId = R.drawable.style1_battery_81;
			break;
		case 82:
			resId = R.drawable.style1_battery_82;
			break;
		case 83:
			resId = R.drawable.style1_battery_83;
			break;
		case 84:
			resId = R.drawable.style1_battery_84;
			break;
		case 85:
			resId = R.drawable.style1_battery_85;
			break;
		case 86:
			resId = R.drawable.style1_battery_86;
			break;
		case 87:
			resId = R.drawable.style1_battery_87;
			break;
		case 88:
			resId = R.drawable.style1_battery_88;
			break;
		case 89:
			resId = R.drawable.style1_battery_89;
			break;
		case 90:
			resId = R.drawable.style1_battery_90;
			break;
		case 91:
			resId = R.drawable.style1_battery_91;
			break;
		case 92:
			resId = R.drawable.style1_battery_92;
			break;
		case 93:
			resId = R.drawable.style1_battery_93;
			break;
		case 94:
			resId = R.drawable.style1_battery_94;
			break;
		case 95:
			resId = R.drawable.style1_battery_95;
			break;
		case 96:
			resId = R.drawable.style1_battery_96;
			break;
		case 97:
			resId = R.drawable.style1_battery_97;
			break;
		case 98:
			resId = R.drawable.style1_battery_98;
			break;
		case 99:
			resId = R.drawable.style1_battery_99;
			break;
		case 100:
			resId = R.drawable.style1_battery_100;
			break;
		}

		// The result is a drawable resource id, used directly as the small icon in
		// getNotification.
		return resId;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releasing and clearing the lock lets the CPU sleep again, and the null check skips the
		// release when no lock was acquired.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		// Both receivers registered in onStart are removed here, so they stop posting
		// notifications and running strategies once the service is gone.
		unregisterReceiver(this.batteryChangedReceiver);
        unregisterReceiver(this.mBatteryReceiver);
		// 点击的notification取消
		notifyManager.cancel(0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, and the service is reached only by starting
		// it.
		return null;
	}

	/**
	 * Its fields live as long as this one instance, so elePercentValue carries the previous
	 * broadcast's percentage into the next call.
	 */
	public class BatteryReceiver extends BroadcastReceiver {

		int level;
		int scale;
		int elePercentValue;
		int state;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			//获取每个状态的和相应的省电策略
			SharedPreferences sp=context.getSharedPreferences("radiobtnState", Context.MODE_PRIVATE);
			// The strategy number is read again on each broadcast, so a newly saved value applies
			// from the next one. 1 is used when nothing is stored.
			state=sp.getInt("state", 1);
			// Only battery-changed intents update the fields, and any other action leaves them as
			// they were.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				level=intent.getIntExtra("level",0);
				scale=intent.getIntExtra("scale",100);
				// Integer percentage with truncation. For example, level 37 with scale 50 gives
				// 3700/50 = 74, and level 199 with scale 1000 gives 19, not 20. A percentage the
				// last broadcast already had runs no strategy again.
				int lastPercentValue=elePercentValue;
				elePercentValue=(level*100)/scale;
				// elePercentValue starts at 0, so a first broadcast that computes 0% also returns
				// here.
				if (elePercentValue==lastPercentValue) {
					return;
				}
				//电量到达10%,20%,30%,40%,50%时执行省电策略
				switch(elePercentValue){
				case 10:
					stateExecute();
					break;
				case 20:
					stateExecute();
					break;
				case 30:
					stateExecute();
					break;
				case 40:
					stateExecute();
					break;
				case 50:
					stateExecute();
					break;
				}
			}
		}
		
		/**
		 * 此方法中写具体的省电操作细节
		 */
		private void stateExecute(){
			// state chooses one fixed set of calls. Values 1 to 4 each have a case, and any other
			// stored number does nothing.
			switch(state){
			// Case 1 passes true to both network toggles and 225 to SetLightness.
			case 1:
				//节能记忆状态
				NetWorkControl.openorclosegprs(getApplicationContext(), true);
				NetWorkControl.openorclosewifi(getApplicationContext(), true);
				LightnessControl.SetLightness(getApplicationContext(), 225);
				break;
			case 2:
				//无声状态
				if(!(LightnessControl.isAutoBrightness(getApplicationContext()))){
					LightnessControl.startAutoBrightness(getApplicationContext());
				}
				SoundControl.mute(getApplicationContext());
				break;
			// Case 3 mutes, passes false to both network toggles, and passes the lower value 25 to
			// SetLightness.
			case 3:
				//无网状态
				SoundControl.mute(getApplicationContext());
				NetWorkControl.openorclosegprs(getApplicationContext(), false);
				NetWorkControl.openorclosewifi(getApplicationContext(), false);
				LightnessControl.SetLightness(getApplicationContext(), 25);
				break;
			// Case 4 passes false to the network and Bluetooth toggles and 225 to SetLightness. As
			// the last case, it needs no break.
			case 4:
				//黑暗状态
				NetWorkControl.openorclosegprs(getApplicationContext(), false);
				NetWorkControl.openorclosewifi(getApplicationContext(), false);
				BuletoolControl.openorclosebuletool(getApplicationContext(), false);
				LightnessControl.SetLightness(getApplicationContext(), 225);
			}
		}
	}
}
