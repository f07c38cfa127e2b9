/*
 * Runs a panel of four tap targets that change screen brightness, screen-off timeout, ringer mode
 * and mobile data. MyOnCliker turns each tap into a message code from 2 to 5 and posts it to
 * handler. The handler makes the system change, updates the icon and usually shows a toast. A
 * receiver registered in initView keeps the sound and data icons and flags in step with ringer and
 * connectivity broadcasts, and it stays registered until destoryReciver is called. lightValue,
 * timeIndex, flagsound and flagdata are shared state read and written by these paths.
 */
package com.jalteno.layout;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvetec.doctor.saver.R;
import com.jalteno.tools.LightnessControl;
import com.jalteno.tools.MyToast;

import java.lang.reflect.Method;

public class OneToolLayout extends LinearLayout {
	private Context context;
	private LayoutInflater inflater;
	private View rootview;
	private RelativeLayout light_layout, close_light_layout, sound_layout,
			data_layout;
    private ImageView img_light,img_close_light,img_sound,img_data;
    private ToolReciver mToolReciver;
	private NetworkInfo mobNetInfo;
	private AudioManager audio;
	/**
	 * Both flags start false, so until a broadcast arrives the first tap assumes sound is on and
	 * data is on.
	 */
	private boolean flagsound = false,flagdata = false;
	private ConnectivityManager connectivityManager;
	private Method method ;
	/**
	 * Index into timeImgArray and into the seconds table in handler case 3; it starts at 0
	 * whatever the real timeout is.
	 */
	private int timeIndex;
	/**
	 * Brightness on the 0 to 255 scale, read once in the constructor and afterwards changed only
	 * by handler case 2.
	 */
	private int lightValue ;
	private String parcent;
	private int timeoutSeconds;
	private int ringerVolume=100;
	/**
	 * Ringer mode: silent
	 */
	public final static int RINGER_MODE_SILENT = AudioManager.RINGER_MODE_SILENT;

	/**
	 * Ringer mode: vibrate
	 */
	public final static int RINGER_MODE_VIBRATE = AudioManager.RINGER_MODE_VIBRATE;

	/**
	 * Ringer mode: normal
	 */
	public final static int RINGER_MODE_NORMAL = AudioManager.RINGER_MODE_NORMAL;
	/**
	 * Six icons whose order must match the timeoutSeconds values chosen for index 0 to 5 in
	 * handler case 3.
	 */
	int[] timeImgArray = new int[] {
			R.drawable.floats_screen_15s,R.drawable.floats_screen_30s,R.drawable.floats_screen_1min,
			R.drawable.floats_screen_2min,R.drawable.floats_screen_10min,
			R.drawable.floats_screen_30min };
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Picks the icon band for the current value; for example, 100 falls in 64 to 127
				// and shows the 50 icon. A value of 0 leaves the icon as it was.
				if (lightValue>0&&lightValue<64) {
					img_light.setImageResource(R.drawable.floats_light_25);
				}else if (64<=lightValue&&lightValue<128) {
					img_light.setImageResource(R.drawable.floats_light_50);
				}else if (128<=lightValue&&lightValue<192) {
					img_light.setImageResource(R.drawable.floats_light_75);
				}else if (192<=lightValue&&lightValue<=255) {
					img_light.setImageResource(R.drawable.floats_light_100);
				}
				break;
			// Each tap moves brightness up one band and wraps around: 50 becomes 122, 100 becomes
			// 182, 150 becomes 255, and 200 becomes 22. A value of 0 or one above 255
			// matches no band, so nothing changes and the toast repeats the previous parcent.
			case 2:
				if (lightValue>0&&lightValue<64) {
					img_light.setImageResource(R.drawable.floats_light_50);
					parcent ="50%";
					lightValue=122;
					LightnessControl.SetLightness(context, lightValue);
				}else if (64<=lightValue&&lightValue<128) {
					img_light.setImageResource(R.drawable.floats_light_75);
					lightValue=182;
					parcent ="75%";
					LightnessControl.SetLightness(context, lightValue);
				}else if (128<=lightValue&&lightValue<192) {
					img_light.setImageResource(R.drawable.floats_light_100);
					lightValue=255;
					parcent ="100%";
					LightnessControl.SetLightness(context, lightValue);
				}else if (192<=lightValue&&lightValue<=255) {
					img_light.setImageResource(R.drawable.floats_light_25);
					lightValue=22;
					LightnessControl.SetLightness(context, lightValue);
					parcent ="25%";
				}
			// The toast is shown even when no band matched, using whatever parcent already holds.
			MyToast.showToast(context, getResources().getString(R.string.nowscreenlight)+parcent);
				break;
				
			   // timeIndex starts at 0, so the first tap selects index 1 (30s). The index wraps after
			   // 5 and must stay within timeImgArray's six entries.
			   case 3:
			 	   timeIndex++;
					if(timeIndex>=6)
						timeIndex=0;
					// Because the index is wrapped first, this lookup stays within the array's six
					// entries.
					img_close_light.setImageResource(timeImgArray[timeIndex]);
					switch(timeIndex)
					{
					
					case 0:
						timeoutSeconds=15;
						break;
					case 1:
						timeoutSeconds=30;
						break;
					case 2:
						timeoutSeconds=1*60;
						break;
					case 3:
						timeoutSeconds=2*60;
						break;
					case 4:
						timeoutSeconds=10*60;
						break;
					case 5:
						timeoutSeconds=30*60;
						break;
					
					}
					// SCREEN_OFF_TIMEOUT is stored in milliseconds, so timeoutSeconds is multiplied
					// by 1000. For example, 2 min becomes 120000.
					Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, timeoutSeconds * 1000);
					// The toast shows the raw second count, such as 120 for two minutes, followed
					// by the unit string.
					MyToast.showToast(context, getResources().getString(R.string.screensleep)+timeoutSeconds+ getResources().getString(R.string.sceond));
					break;
			   // flagsound true means silent. This toggles between silent and normal, and when
			   // going back to normal it also sets the ring stream to ringerVolume.
			   case 4:
				   // flagsound can also be changed by ToolReciver, so a tap acts on the mode last
				   // seen and not on a fresh query.
				   if (!flagsound) {
					    
						audio =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
						audio.setRingerMode(RINGER_MODE_SILENT);
						img_sound.setImageResource(R.drawable.floats_voice_c);
						flagsound=true;
					}else {
						audio =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
						
						audio.setRingerMode(RINGER_MODE_NORMAL);
						audio.setStreamVolume(AudioManager.STREAM_RING, ringerVolume, 0);
						img_sound.setImageResource(R.drawable.floats_voice_p);
						flagsound=false;
					
					}
				   break;
			   // flagdata true means mobile data is off. The flag and the icon change only when the
			   // reflective call returns without an exception; otherwise a toast says it failed.
			   case 5:
				    connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				    // hidden API, reached through reflection
				    try {
						// If the lookup throws, method keeps its earlier value, and any failure in
						// invoke below is caught and told in a toast.
						method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",boolean.class);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					if (!flagdata) {
						try {
							// If the lookup above never succeeded, method is null and invoke
							// throws a NullPointerException, which this catch turns into the
							// failure toast.
							method.invoke(connectivityManager, false);	
							img_data.setImageResource(R.drawable.floats_gprs_c);
							MyToast.showToast(context, getResources().getString(R.string.gprsclose));
							flagdata=true;
						}catch (Exception e) {
							e.printStackTrace();
							MyToast.showToast(context, getResources().getString(R.string.appdontaction));
						}
						
					}else {
						try {
							method.invoke(connectivityManager, true);
							img_data.setImageResource(R.drawable.floats_gprs_p);
							flagdata=false;
							MyToast.showToast(context, getResources().getString(R.string.gprsopen));
						} catch (Exception e) {
							e.printStackTrace();
							MyToast.showToast(context, getResources().getString(R.string.appdontaction));
						}
						
						}
					
				   break;
				
			}
		}
	};
	/**
	 * Order matters here: initView must find the layouts before setOnCliker attaches listeners,
	 * and img_light must exist before the brightness icon is set below.
	 */
	public OneToolLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootview = inflater.inflate(R.layout.fragment_elemanger_change1, this,
				true);
		initView();
		setOnCliker();
		
		// Sets the starting icon with the same bands as handler case 1; a reading of 0 or above
		// 255 leaves the layout's default icon.
		lightValue = LightnessControl.GetLightness(context);
		if (lightValue>0&&lightValue<64) {
			img_light.setImageResource(R.drawable.floats_light_25);
		}else if (64<=lightValue&&lightValue<128) {
			img_light.setImageResource(R.drawable.floats_light_50);
		}else if (128<=lightValue&&lightValue<192) {
			img_light.setImageResource(R.drawable.floats_light_75);
		}else if (192<=lightValue&&lightValue<=255) {
			img_light.setImageResource(R.drawable.floats_light_100);
		}
		
	}

	private void initView() {
		
		light_layout = (RelativeLayout) rootview.findViewById(R.id.light_Layout);
		close_light_layout = (RelativeLayout) rootview.findViewById(R.id.light_close_Layout);
		sound_layout = (RelativeLayout) rootview.findViewById(R.id.sound_Layout);
		data_layout = (RelativeLayout) rootview.findViewById(R.id.data_Layout);
		
		img_light 		=(ImageView)rootview.findViewById(R.id.img_light);
		img_close_light =(ImageView)rootview.findViewById(R.id.img_close_light);
		img_sound       =(ImageView)rootview.findViewById(R.id.img_sound);
		img_data        =(ImageView)rootview.findViewById(R.id.img_data);
		
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// This can be null when the device has no mobile network; ToolReciver treats null as data
		// off.
		mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		mToolReciver = new ToolReciver();
		
		IntentFilter filter=new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//network connectivity changes
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		// Registration is tied to the context passed to the constructor and holds until
		// destoryReciver runs.
		context.registerReceiver(mToolReciver, filter);
	}
	
	/**
	 * Receives ringer and connectivity broadcasts on the main thread and overwrites flagsound and
	 * flagdata, so the next tap toggles from the system's state.
	 */
	private class ToolReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Vibrate mode matches neither check below, so the sound icon and flagsound keep their
			// last values.
			if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {  
				int soundstate = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);  
				if (soundstate == AudioManager.RINGER_MODE_NORMAL) {
					img_sound.setImageResource(R.drawable.floats_voice_p);
					flagsound=false;
				}
				if(soundstate==AudioManager.RINGER_MODE_SILENT){
					img_sound.setImageResource(R.drawable.floats_voice_c);
					flagsound=true;
				}
			}  
			
			// NetworkInfo is a snapshot, so fetch the current state
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			// This runs for both registered actions, so a ringer change also refreshes the data
			// icon from the current mobile network state. No mobile network shows as data off.
			if(mobNetInfo == null || !mobNetInfo.isConnected()) {
				img_data.setImageResource(R.drawable.floats_gprs_c);
				flagdata = true;
			}
			else if(mobNetInfo.isConnected())
			{
				img_data.setImageResource(R.drawable.floats_gprs_p);
				flagdata = false;
			}
		}}
	
	private void setOnCliker() {
		MyOnCliker myOnCliker = new MyOnCliker();
		light_layout.setOnClickListener(myOnCliker);
		close_light_layout.setOnClickListener(myOnCliker);
		sound_layout.setOnClickListener(myOnCliker);
		data_layout.setOnClickListener(myOnCliker);
	}

	private class MyOnCliker implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// An id outside the four cases leaves what at 0, which no handler case matches, so the
			// message does nothing.
			Message msg =new Message();
			switch (v.getId()) {
			case R.id.light_Layout:
				msg.what=2;
				break;
			case R.id.light_close_Layout:
				msg.what=3;
				break;
			case R.id.sound_Layout:
				msg.what=4;
				break;
			case R.id.data_Layout:
				msg.what=5;
				break;
			}
			OneToolLayout.this.handler.sendMessage(msg);
		}
	}
	/**
	 * Calling this twice, or calling it after the context has gone, makes unregisterReceiver throw
	 * IllegalArgumentException, so it should run exactly once when the panel is removed.
	 */
	public void destoryReciver(){
		context.unregisterReceiver(mToolReciver);
	}
}
