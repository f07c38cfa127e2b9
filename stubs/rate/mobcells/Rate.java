// Stand-in for the rate-dialog library: a plain dialog whose three buttons (OK, Exit, Rate) dismiss
// it and call the listener given for each; a null listener only dismisses.
package rate.mobcells;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class Rate {
	public static void showRateDialog(Activity activity, boolean cancelable,
			SSButtonPressListener okListener, SSButtonPressListener exitListener,
			SSButtonPressListener rateListener) {
		new AlertDialog.Builder(activity).setMessage("Exit the app?")
				.setCancelable(cancelable)
				.setPositiveButton("OK", press(okListener))
				.setNegativeButton("Exit", press(exitListener))
				.setNeutralButton("Rate", press(rateListener))
				.show();
	}

	private static DialogInterface.OnClickListener press(final SSButtonPressListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onPress((Dialog) dialog);
				}
			}
		};
	}
}
