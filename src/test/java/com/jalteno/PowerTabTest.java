/*
 * Robolectric tests of the power tab. It must show battery percent, temperature, remaining time,
 * battery and charge images, and a score that falls as more other apps run. It must record and
 * show the clock time at fixed battery milestones. One-key optimise opens CheckActivity, which
 * changes screen settings and brings the score back to 100. Running processes and battery state
 * are set before the main screen starts, because the tab reads them as it is built.
 */
package com.jalteno;

import static com.jalteno.MainTabs.click;
import static com.jalteno.MainTabs.idle;
import static com.jalteno.MainTabs.image;
import static com.jalteno.MainTabs.start;
import static com.jalteno.MainTabs.tap;
import static com.jalteno.MainTabs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.provider.Settings;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.CheckActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The power tab's battery figures and score, and one-key optimise. */
@RunWith(RobolectricTestRunner.class)
public class PowerTabTest {
	/**
	 * The test Application provides preferences, the ActivityManager whose process list is faked,
	 * and the settings provider.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void powerTabShowsBatteryFiguresAndScore() {
		runningApps(10);
		// With temperature 315 in tenths of a degree, the tab must show "31 ℃".
		battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
		Activity main = start();
		assertEquals("57%", text(main, R.id.txt_ele_num));
		assertEquals("31 ℃", text(main, R.id.temp));
		assertEquals("09 h 30 min", text(main, R.id.eletime));
		// 57 % maps to battery_60, so the image rounds the level up to the next ten, as 11 %
		// giving battery_20 confirms below.
		assertEquals(R.drawable.battery_60, image(main, R.id.batterying));
		assertEquals(R.drawable.charge_ing, image(main, R.id.img_charge));
		// Ten other running apps still give the full score of 100.
		assertEquals("100", text(main, R.id.Spendele1));
	}

	@Test
	public void scoreDropsByTenForEachTenOtherApps() {
		// Pairs of other apps and expected score put each drop just after a multiple of ten: 11
		// gives 90, 50 gives 60 and 51 gives 50.
		int[][] appsToScore = { { 11, 90 }, { 50, 60 }, { 51, 50 } };
		for (int[] c : appsToScore) {
			runningApps(c[0]);
			assertEquals(c[0] + " apps", String.valueOf(c[1]), text(start(), R.id.Spendele1));
		}
	}

	@Test
	public void batteryImageAndMilestoneTimesFollowTheLevel() {
		SharedPreferences times = app.getSharedPreferences("SystemTimes", 0);
		// time1 and time3 are preset in SystemTimes so the screen can show stored milestones
		// before any new one is recorded.
		times.edit().putString("time1", "08:00").putString("time3", "20:00").commit();
		battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Activity main = start();
		assertEquals(R.drawable.battery_10, image(main, R.id.batterying));
		assertEquals("08:00", text(main, R.id.time1));
		assertEquals("20:00", text(main, R.id.time3));

		battery(11, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(R.drawable.battery_20, image(main, R.id.batterying));

		// Exactly 50 records the clock time as time2; the other bands are blanked on screen only.
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertTrue(text(main, R.id.time2).matches("\\d\\d:\\d\\d"));
		assertEquals(text(main, R.id.time2), times.getString("time2", null));
		// On screen only the band just reached keeps its time; stored time1 stays 08:00.
		assertEquals("", text(main, R.id.time1));
		assertEquals("", text(main, R.id.time3));
		assertEquals("08:00", times.getString("time1", null));

		// 76 passes 75 without being exactly 75: nothing is recorded.
		battery(76, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// Passing 75 without landing exactly on it must not overwrite the stored time3.
		assertEquals("20:00", times.getString("time3", null));
		assertEquals("", text(main, R.id.time2));
	}

	@Test
	public void oneKeyOptimiseClosesAppsSetsScreenAndResetsScore() throws Exception {
		runningApps(15);
		battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// A long timeout is stored first, so the 30000 checked later must come from the optimise
		// run.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
		Activity main = start();
		// Fifteen other apps give 90, leaving room for the score to rise.
		assertEquals("90", text(main, R.id.Spendele1));

		click(main, R.id.btn_optimize);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CheckActivity.class.getName(), started.getComponent().getClassName());
		// CheckActivity is built from the exact intent that was started, so it receives whatever
		// extras MainActivity passed.
		Activity check = Robolectric.buildActivity(CheckActivity.class, started).setup().get();

		// The counter is a real thread taking about 3 s.
		long end = System.currentTimeMillis() + 10000;
		// The counter runs on a real thread, so the loop sleeps on the wall clock and idles the
		// main looper so the thread's posted updates reach the views. It gives up after ten
		// seconds, and the assertion after it reports the failure.
		while (!"100".equals(text(main, R.id.Spendele1)) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("100", text(main, R.id.Spendele1));
		assertEquals("100", text(check, R.id.txt_num));
		// The close message must quote the 15 other processes set up above.
		assertEquals(check.getString(R.string.close) + " 15 " + check.getString(R.string.eleapp),
				text(check, R.id.txt_close_app));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(
				app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(check.getString(R.string.best), text(check, R.id.txt_optimize));
		// Touching the on-screen word "Back" must finish CheckActivity.
		tap(check, "Back");
		assertTrue(check.isFinishing());
	}

	/** The app's own process plus the given number of other apps' processes. */
	private void runningApps(int others) {
		List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
		String own = app.getPackageName();
		// The app's own process is listed under its package name so the count can leave it out; 10
		// others yield 100, not a lower score.
		list.add(new RunningAppProcessInfo(own, 1, new String[] { own }));
		for (int i = 0; i < others; i++) {
			String name = "com.example.app" + i;
			// Each other process has a distinct name and pid starting at 100, so none collides
			// with pid 1.
			list.add(new RunningAppProcessInfo(name, 100 + i, new String[] { name }));
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(list);
	}

	private void battery(int level, int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("scale", 100).putExtra("temperature", 315).putExtra("status", status));
		idle();
	}
}
