/*
 * Robolectric tests for the battery-info tab. Each test sends a sticky ACTION_BATTERY_CHANGED
 * broadcast, opens the tab from the main screen, and checks the page as further broadcasts arrive.
 * The charge page is checked for its icon, percentage, wave level, inner pager page and battery
 * details, and for the charge steps around 80, 95 and 100 percent. The power page is checked for
 * its level and status line. MainTabs helpers start the activity, open tabs, click, and read texts
 * and image resources.
 */
package com.jalteno;

import static com.jalteno.MainTabs.click;
import static com.jalteno.MainTabs.idle;
import static com.jalteno.MainTabs.image;
import static com.jalteno.MainTabs.open;
import static com.jalteno.MainTabs.start;
import static com.jalteno.MainTabs.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.layout.ChargeLayout;
import com.jalteno.view.WaveView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The battery-info tab's charge page and power page. */
@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {
	private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
	private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

	@Test
	public void chargePageShowsTheBatteryReading() throws Exception {
		battery(60, 100, CHARGING, 2);
		// The broadcast goes out before the page opens; because it is sticky, it reaches the
		// page's receiver as soon as that receiver registers.
		View page = open(start(), R.id.ele_info_Layout);
		assertEquals(R.drawable.charge_ing, image(page, R.id.charge));
		// While charging, the inner pager rests on page 0, the charge steps; once discharging
		// begins, it moves to page 1, the details.
		assertEquals(0, infoPager(page).getCurrentItem());

		// 114 of 200 is 57 percent, so the text reads "57%" and the wave's level is 0.57.
		battery(114, 200, DISCHARGING, 2);
		assertEquals("57%", text(page, R.id.battery));
		WaveView wave = (WaveView) page.findViewById(R.id.wave_view);
		// progress is private in WaveView, so reflection reads it.
		Field progress = WaveView.class.getDeclaredField("progress");
		progress.setAccessible(true);
		assertEquals(0.57f, progress.getFloat(wave), 1e-6f);
		assertEquals(R.drawable.charge_ung, image(page, R.id.charge));
		assertEquals(1, infoPager(page).getCurrentItem());
		assertEquals("Li-ion", text(page, R.id.txt_technology));
		// From battery()'s fixed extras: voltage 4200 shows as "4.2v " with a trailing space, and
		// temperature 315, in tenths of a degree, shows as "31°c" with the fraction dropped.
		assertEquals("4.2v ", text(page, R.id.txt_voltage));
		assertEquals(page.getContext().getString(R.string.good), text(page, R.id.txt_health));
		assertEquals("31\u00b0c", text(page, R.id.txt_temperature));
	}

	@Test
	public void healthTextFollowsTheHealthCode() {
		battery(57, 100, DISCHARGING, 1);
		View page = open(start(), R.id.ele_info_Layout);
		int[] names = { R.string.error, R.string.good, R.string.overheating, R.string.noele,
				R.string.overvoltage };
		// Codes 1 to 5 map in order onto the names array, so names[code - 1] turns code 2 into
		// good.
		for (int code = 1; code <= 5; code++) {
			battery(57, 100, DISCHARGING, code);
			assertEquals("health " + code, page.getContext().getString(names[code - 1]),
					text(page, R.id.txt_health));
		}
	}

	@Test
	public void chargeStepsAdvanceAbove80And95AndAt100() {
		battery(80, 100, CHARGING, 2);
		// Every later reading goes to this same open page, so the checks follow one page through
		// the steps.
		View page = open(start(), R.id.ele_info_Layout);
		String wait = page.getContext().getString(R.string.wait);
		String process = page.getContext().getString(R.string.process);
		String finish = page.getContext().getString(R.string.finish);
		int blue = page.getContext().getResources().getColor(R.color.bule);
		// 80 %: nothing has moved yet
		assertEquals(process, text(page, R.id.ele_mgr_txt_state));
		assertEquals(wait, text(page, R.id.ele_save_txt_state));
		assertEquals(R.drawable.cotinue_n, image(page, R.id.img_ele_save));
		assertEquals(R.drawable.charge_n, image(page, R.id.ele_charge_n));

		battery(81, 100, CHARGING, 2); // step 1: fast charge done, continuous charge in progress
		assertEquals(finish, text(page, R.id.ele_mgr_txt_state));
		assertEquals(process, text(page, R.id.ele_save_txt_state));
		assertEquals(blue, color(page, R.id.ele_save_txt_state));
		assertEquals(blue, color(page, R.id.txt_ele_continuous_save));
		assertEquals(R.drawable.cotinue_y, image(page, R.id.img_ele_save));
		assertEquals(R.drawable.charge_y, image(page, R.id.ele_charge_n));

		// At 95 the trickle row still waits, because the second step needs a level strictly above
		// 95.
		battery(95, 100, CHARGING, 2);
		assertEquals(wait, text(page, R.id.txt_trickle_charge_state));
		assertEquals(R.drawable.jl_n, image(page, R.id.img_trickle_charge));
		assertEquals(R.drawable.charge_n, image(page, R.id.ele_charge_n1));

		battery(96, 100, CHARGING, 2); // step 2: continuous done, trickle in progress
		assertEquals(finish, text(page, R.id.ele_save_txt_state));
		assertEquals(process, text(page, R.id.txt_trickle_charge_state));
		assertEquals(blue, color(page, R.id.txt_trickle_charge));
		assertEquals(blue, color(page, R.id.txt_trickle_charge_state));
		assertEquals(R.drawable.jl_y, image(page, R.id.img_trickle_charge));
		assertEquals(R.drawable.charge_y, image(page, R.id.ele_charge_n1));

		// 99 still counts as in progress; only exactly 100 completes the last step.
		battery(99, 100, CHARGING, 2);
		assertEquals(process, text(page, R.id.txt_trickle_charge_state));
		battery(100, 100, CHARGING, 2); // step 3: trickle done
		assertEquals(finish, text(page, R.id.txt_trickle_charge_state));
	}

	@Test
	public void powerPageShowsLevelAndStatus() {
		// 37 of 50 gives 74 percent, the figure every check in this test expects.
		battery(37, 50, CHARGING, 2);
		View page = open(start(), R.id.ele_info_Layout);
		// The second tab switches the pager with id vPager to index 1, where the power page sits.
		click(page, R.id.tv_tab_2);
		assertEquals(1, ((ViewPager) page.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("74% - " + page.getContext().getString(R.string.battery_info_status_charging),
				text(page, R.id.batterySummary));
		int[][] statuses = { { DISCHARGING, R.string.battery_info_status_discharging },
				{ BatteryManager.BATTERY_STATUS_FULL, R.string.battery_info_status_full },
				{ BatteryManager.BATTERY_STATUS_NOT_CHARGING, R.string.battery_info_status_not_charging },
				{ BatteryManager.BATTERY_STATUS_UNKNOWN, R.string.battery_info_status_unknown } };
		// BATTERY_STATUS_UNKNOWN has no case of its own in PowerLayout and reaches the unknown
		// text through the default branch.
		for (int[] status : statuses) {
			battery(37, 50, status[0], 2);
			assertEquals("74% - " + page.getContext().getString(status[1]), text(page, R.id.batterySummary));
		}
	}

	/**
	 * Every call sends a full set of extras with fixed temperature, voltage and technology, then
	 * idles so the receivers run before the next assertion.
	 */
	private static void battery(int level, int scale, int status, int health) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", scale).putExtra("status", status)
				.putExtra("health", health).putExtra("temperature", 315).putExtra("voltage", 4200)
				.putExtra("technology", "Li-ion"));
		idle();
	}

	/** The pager inside the charge page: 0 charge steps, 1 battery details. */
	private static ViewPager infoPager(View page) {
		// Climbs from the percentage view up to its ChargeLayout, then searches only below it. The
		// id vPager also names the pager the power-page test switches, so a search from the tab
		// root could find that one instead.
		View v = page.findViewById(R.id.battery);
		while (!(v instanceof ChargeLayout)) {
			v = (View) v.getParent();
		}
		return (ViewPager) v.findViewById(R.id.vPager);
	}

	private static int color(View root, int id) {
		return ((TextView) root.findViewById(id)).getCurrentTextColor();
	}
}
