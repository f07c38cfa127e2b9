// Stand-in for the rate-dialog library's button callback.
package rate.mobcells;

import android.app.Dialog;

public interface SSButtonPressListener {
	void onPress(Dialog dialog);
}
