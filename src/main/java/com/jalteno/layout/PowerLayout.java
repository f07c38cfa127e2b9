/*
 * A full-size page view that inflates the power layout into itself and registers a battery
 * receiver on the given context in its constructor. Each ACTION_BATTERY_CHANGED broadcast becomes
 * a percentage and a status word, written into a single text view. The receiver stays registered
 * until destoryReciver is called.
 */
package com.jalteno.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;

/**
 * Power page: shows the battery level and status from the ACTION_BATTERY_CHANGED broadcast.
 */
public class PowerLayout extends LinearLayout {
	/**
	 * Kept for destoryReciver, which must unregister on the same context the receiver was
	 * registered on.
	 */
	private Context context;
	private LayoutInflater inflater;
	private View rootview;
	private TextView batterySummary;
	private BatteryReceiver batteryReceiver;

	public PowerLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// With attachToRoot true, the layout's views become children of this LinearLayout and
		// inflate returns this layout, so rootview is this view itself.
		rootview = inflater.inflate(R.layout.fragment_powerele, this, true);
		initView();
		// sticky broadcast: the current state arrives right after registering
		batteryReceiver = new BatteryReceiver();
		context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	private void initView() {
		batterySummary = (TextView) rootview.findViewById(R.id.batterySummary);
	}

	// the owner must call this, or the receiver keeps a reference to this view
	public void destoryReciver() {
		context.unregisterReceiver(batteryReceiver);
	}

	class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// When the extras are missing, level 0 and scale 100 are used, which shows "0%".
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int status = intent.getIntExtra("status", 0);
				int statusRes;
				// Any status other than the four named ones, including a missing extra read as 0,
				// falls to the unknown text.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					statusRes = R.string.battery_info_status_charging;
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					statusRes = R.string.battery_info_status_discharging;
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					statusRes = R.string.battery_info_status_full;
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					statusRes = R.string.battery_info_status_not_charging;
					break;
				default:
					statusRes = R.string.battery_info_status_unknown;
					break;
				}
				// Multiplies before dividing, in integers: level 37 of scale 50 gives 3700 / 50 =
				// 74, shown as "74%". Dividing first would give 0.
				batterySummary.setText(getResources().getString(R.string.power_usage_level_and_status,
						level * 100 / scale + "%", getResources().getString(statusRes)));
			}
		}
	}
}
