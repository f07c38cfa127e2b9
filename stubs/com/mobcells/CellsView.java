// Stand-in for the MobCells SDK's banner: an empty container, as no ad is ever served.
package com.mobcells;

import android.content.Context;
import android.widget.LinearLayout;

public class CellsView extends LinearLayout {
	public CellsView(Context context) {
		super(context);
	}
}
