/*
 * Robolectric tests of MyService. The service must post a battery notification that follows level
 * and charge state and cancel it on destroy. It must apply the stored save strategy only when the
 * level lands on a multiple of ten. The main screen starts or stops the service depending on a
 * stored preference. Battery state reaches the service as sticky ACTION_BATTERY_CHANGED broadcasts
 * sent with scale 100, so the level equals the percent, and the looper is idled after each one.
 */
package com.jalteno;

import static com.jalteno.MainTabs.idle;
import static com.jalteno.MainTabs.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;

import com.calvetec.doctor.saver.R;
import com.jalteno.service.MyService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** MyService's battery notification and its save strategy at 10 % steps. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	/**
	 * The test Application supplies the preferences, system services, settings provider and the
	 * queues of started and stopped services read below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void notificationShowsLevelAndChargeState() {
		// Robolectric hands a sticky broadcast to a receiver inside registerReceiver, before onStart
		// has set notifyManager (a device posts it to the main thread), so the battery comes after.
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts under notification id 0, so each update replaces the same entry.
		Notification shown = shadowOf(manager).getNotification(0);
		assertEquals(app.getString(R.string.elenum), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.battery_info_status_charging),
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The icon resource carries the level in its name, for example style1_battery_57 at 57 %.
		assertEquals(R.drawable.style1_battery_57, shown.icon);

		// Discharging switches the text to the charge string, and the icon follows to
		// style1_battery_12.
		battery(12, BatteryManager.BATTERY_STATUS_DISCHARGING);
		shown = shadowOf(manager).getNotification(0);
		assertEquals(app.getString(R.string.charge), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.style1_battery_12, shown.icon);

		service.destroy();
		// Destroying the service must cancel notification 0.
		assertNull(shadowOf(manager).getNotification(0));
	}

	@Test
	public void strategyRunsOnlyAtTenPercentSteps() {
		// stored strategy 3 (extreme mode): silent, Wi-Fi off, brightness 25
		app.getSharedPreferences("radiobtnState", Context.MODE_PRIVATE).edit().putInt("state", 3).commit();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// reset puts Wi-Fi on, the ringer to normal and brightness to 200, none of which matches
		// the strategy, so any change the strategy makes shows up.
		reset(wifi, audio);
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		// 51 % is not a multiple of ten, so the first broadcast after start must leave everything
		// as reset.
		battery(51, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertNotApplied(51, wifi, audio);
		for (int percent : new int[] { 10, 20, 30, 40, 50 }) {
			// Resetting before each level makes sure the effects seen come from this broadcast,
			// not from the previous one.
			reset(wifi, audio);
			battery(percent, BatteryManager.BATTERY_STATUS_DISCHARGING);
			assertFalse(percent + "%", wifi.isWifiEnabled());
			assertEquals(percent + "%", AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
			assertEquals(percent + "%", 25, brightness());
		}
		// 9, 11 and 49 sit on either side of the steps and must trigger nothing.
		for (int percent : new int[] { 9, 11, 49 }) {
			reset(wifi, audio);
			battery(percent, BatteryManager.BATTERY_STATUS_DISCHARGING);
			assertNotApplied(percent, wifi, audio);
		}
	}

	@Test
	public void mainScreenStartsServiceUnlessStatusBarIsOff() {
		start();
		// startedServices drains Robolectric's queue, so the later check only sees services
		// started by the second start().
		assertTrue(startedServices().contains(MyService.class.getName()));

		// With isStatusBar set to true in setsaveboot, starting the main screen must not start
		// MyService and must stop it instead.
		app.getSharedPreferences("setsaveboot", Context.MODE_PRIVATE).edit().putBoolean("isStatusBar", true).commit();
		start();
		assertFalse(startedServices().contains(MyService.class.getName()));
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		// Each call to getNextStartedService removes one intent; the loop ends when the queue
		// returns null.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	private void reset(WifiManager wifi, AudioManager audio) {
		wifi.setWifiEnabled(true);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
	}

	private void assertNotApplied(int percent, WifiManager wifi, AudioManager audio) {
		assertTrue(percent + "%", wifi.isWifiEnabled());
		assertEquals(percent + "%", AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(percent + "%", 200, brightness());
	}

	private int brightness() {
		// -1 is returned if brightness was never written, which fails both expected values.
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	private void battery(int level, int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("scale", 100).putExtra("status", status));
		idle();
	}
}
