// Stand-in for the MobCells ad SDK: no ad service here, so nothing is shown and showHView reports
// 10001 (nothing shown) at once.
package com.mobcells;

import android.app.Activity;
import android.content.Context;

public class MobCells {
	public static final int CODE_NOT_SHOWED = 10001;

	public static void init(Context context, String appId) {
	}

	public static void onResume(Activity activity, CellsView cellsView) {
	}

	public static void onPause(Activity activity) {
	}

	public static void showHView(Activity activity, HViewListener listener) {
		listener.onFinish(CODE_NOT_SHOWED);
	}
}
