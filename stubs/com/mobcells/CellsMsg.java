// Stand-in for the MobCells SDK's remote config: there is no config server, so every key reads as
// the default the app passes.
package com.mobcells;

import android.content.Context;

public class CellsMsg {
	public static String getConfig(Context context, String key, String defaultValue) {
		return defaultValue;
	}
}
