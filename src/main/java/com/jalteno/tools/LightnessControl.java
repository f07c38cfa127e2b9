/*
 * Static helpers for screen brightness: they read and write the system brightness value and its
 * automatic or manual mode through the content resolver, and SetLightness also applies the value
 * to the calling activity's window.
 */
package com.jalteno.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.calvetec.doctor.saver.R;

public class LightnessControl {

	/**
	 * 判断当前是否是自动调节屏幕亮度的
	 * */
	public static boolean isAutoBrightness(Context activity) {
		boolean automicBrightness = false;

		ContentResolver aContentResolver = activity.getContentResolver();
		try {
			// True only when the stored mode equals the automatic constant; if the read throws, a
			// toast is shown and false is returned.
			automicBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Exception e) {
			MyToast.showToast(activity, activity.getResources().getString(R.string.gainlight));
		}

		return automicBrightness;
	}

	/**
	 * 设置屏幕的亮度
	 * 
	 */
	public static void SetLightness(Context activity, int brightness) {
		try {
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
			// The system value is already written here; if the Context is not an Activity, this
			// cast throws and the toast is shown, yet the stored setting stays changed.
			WindowManager.LayoutParams lp = ((Activity) activity).getWindow()
					.getAttributes();
			// Maps the 0–255 scale to the window's 0–1 fraction, turning zero or negatives into 1,
			// so 128 gives about 0.502 and 0 gives 1/255.
			lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
			((Activity) activity).getWindow().setAttributes(lp);
		} catch (Exception e) {
			MyToast.showToast(activity, activity.getResources().getString(R.string.changelight));
		}
	}

	/**
	 * 获取屏幕的亮度
	 */
	public static int GetLightness(Context activity) {
		// Returns -1 when the setting is absent.
		return Settings.System.getInt(
				activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	/**
	 * 停止自动亮度调节
	 */
	public static void stopAutoBrightness(Context activity) {
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * 开启亮度自动调节
	 * 
	 */
	public static void startAutoBrightness(Context activity) {
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

}
