/*
 * Finds the running app processes other than this app's own, and can ask the system to kill the
 * background processes of their packages. The count and killAll each call otherProcesses afresh,
 * so each sees the processes running at that moment.
 */
package com.jalteno.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class KillProgress {

	/**
	 * 正在运行的其他应用进程数
	 */
	public static int killprogressnum(Context context) {
		return otherProcesses(context).size();
	}

	/**
	 * 结束其他应用的后台进程
	 */
	public static void killAll(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo info : otherProcesses(context)) {
			// One process can host several packages, and each of them gets its own kill request.
			for (String pkg : info.pkgList) {
				am.killBackgroundProcesses(pkg);
			}
		}
	}

	/**
	 * 除本应用外正在运行的应用进程
	 */
	public static List<RunningAppProcessInfo> otherProcesses(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> others = new ArrayList<RunningAppProcessInfo>();
		for (RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			// Matches on the exact process name, so only a process named exactly as this package
			// is left out.
			if (!info.processName.equals(context.getPackageName())) {
				others.add(info);
			}
		}
		return others;
	}
}
