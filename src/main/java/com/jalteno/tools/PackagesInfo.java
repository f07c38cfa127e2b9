/*
 * Takes one snapshot of the installed applications at construction, then finds an entry by its
 * process name.
 */
package com.jalteno.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

public class PackagesInfo {
	// 包管理器相关信息
	private List<ApplicationInfo> appList;

	public PackagesInfo(Context ctx) {
		PackageManager ipackmanager = ctx.getApplicationContext()
				.getPackageManager();
		// Fetched once, so apps installed afterwards are not seen by getInfo.
		appList = ipackmanager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	/**
	 * 按进程名查找已安装应用的信息
	 */
	public ApplicationInfo getInfo(String pkg) {
		ApplicationInfo appinfo;
		if (null == pkg) {
			return null;
		}
		for (Iterator<ApplicationInfo> iterator = appList.iterator(); iterator
				.hasNext();) {
			appinfo = iterator.next();
			// Returns the first match; a null pkg or no match gives null.
			if (pkg.equals(appinfo.processName)) {
				return appinfo;
			}
		}
		return null;
	}

}
