/*
 * Switches mobile data and Wi-Fi on or off through the system ConnectivityManager and WifiManager.
 * Mobile data goes through a method looked up at run time, so where that method is absent, the
 * call only prints the exception.
 */
package com.jalteno.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class NetWorkControl {

	/**
	 * 打开或关闭移动数据; setMobileDataEnabled is hidden, so it is reached through reflection and
	 * a failure is only printed.
	 */
	public static void openorclosegprs(Context context, boolean enabled) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// getDeclaredMethod finds only a method declared on ConnectivityManager itself with
			// this name and a single boolean parameter.
			Method method = ConnectivityManager.class.getDeclaredMethod(
					"setMobileDataEnabled", boolean.class);
			method.invoke(connectivityManager, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开或关闭wifi
	 */
	public static void openorclosewifi(Context context, boolean enabled) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enabled);
	}
}
