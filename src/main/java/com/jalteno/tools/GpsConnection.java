/*
 * Reports whether the GPS location provider is switched on in the system settings, by asking
 * LocationManager.
 */
package com.jalteno.tools;

import android.content.Context;
import android.location.LocationManager;

public class GpsConnection {

	/**
	 * 判断GPS是否打开
	 */
	public static boolean isGpsEnable(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
