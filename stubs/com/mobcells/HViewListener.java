// Stand-in for the MobCells SDK's callback for its full-screen view.
package com.mobcells;

public interface HViewListener {
	void onFinish(int statusCode);
}
