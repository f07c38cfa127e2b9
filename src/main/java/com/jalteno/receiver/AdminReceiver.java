package com.jalteno.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * 设备管理器, 一键锁屏需要 (policy force-lock, res/xml/lock_screen.xml)
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
