// Stand-in for the MobCells SDK's banner: an empty view, as no ad is ever served.
package com.mobcells;

import android.content.Context;
import android.view.View;

public class CellsView extends View {
	public CellsView(Context context) {
		super(context);
	}
}
