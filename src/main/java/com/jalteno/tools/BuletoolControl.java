/*
 * Switches the device's default Bluetooth adapter on or off by the given flag, through
 * BluetoothAdapter's enable and disable.
 */
package com.jalteno.tools;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BuletoolControl {

	/**
	 * 打开或关闭蓝牙
	 */
	public static void openorclosebuletool(Context context, boolean enabled) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (enabled) {
			adapter.enable();
		} else {
			adapter.disable();
		}
	}
}
