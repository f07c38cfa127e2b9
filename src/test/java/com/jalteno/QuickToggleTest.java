/*
 * Robolectric tests of the power tab's quick toggle tiles across its two pages. Taps are checked
 * against brightness and screen-timeout settings, ringer mode, Wi-Fi and mobile data state. Tiles
 * must also follow system broadcasts and open system settings screens. Each tile is checked by its
 * effect on the system service or settings provider, by its icon's drawable id, and for most taps
 * by the latest toast. Every check runs after the helpers have idled the main looper.
 */
package com.jalteno;

import static com.jalteno.MainTabs.click;
import static com.jalteno.MainTabs.idle;
import static com.jalteno.MainTabs.image;
import static com.jalteno.MainTabs.start;
import static com.jalteno.MainTabs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.calvetec.doctor.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The two pages of quick toggles on the power tab. */
@RunWith(RobolectricTestRunner.class)
public class QuickToggleTest {
	/**
	 * All brightness and timeout values are written and read through the application's content
	 * resolver.
	 */
	private final ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void pageOneTilesChangeBrightnessTimeoutRingerAndData() throws Exception {
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 50);
		Activity main = start();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// A stored brightness of 50 is shown with the 25 % icon.
		assertEquals(R.drawable.floats_light_25, image(main, R.id.img_light));

		// Tapping the brightness word, not a tile id, raises brightness to 122, shows the 50 %
		// icon and toasts "50%".
		tap(main, main.getString(R.string.lightadjust));
		assertEquals(122, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(R.drawable.floats_light_50, image(main, R.id.img_light));
		assertEquals(main.getString(R.string.nowscreenlight) + "50%", ShadowToast.getTextOfLatestToast());

		// One timeout click from the starting value sets 30000 ms, shown as the 30 s icon and a
		// toast quoting 30 seconds.
		click(main, R.id.light_close_Layout);
		assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(R.drawable.floats_screen_30s, image(main, R.id.img_close_light));
		assertEquals(main.getString(R.string.screensleep) + 30 + main.getString(R.string.sceond),
				ShadowToast.getTextOfLatestToast());

		// The sound tile swaps between silent and normal; voice_c marks silent and voice_p marks
		// normal.
		click(main, R.id.sound_Layout);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R.drawable.floats_voice_c, image(main, R.id.img_sound));
		click(main, R.id.sound_Layout);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(R.drawable.floats_voice_p, image(main, R.id.img_sound));

		// Robolectric's mobile network is connected; setMobileDataEnabled is absent, so a tap
		// leaves the icon and says the switch is not available.
		connectivityChanged(main);
		assertEquals(R.drawable.floats_gprs_p, image(main, R.id.img_data));
		click(main, R.id.data_Layout);
		assertEquals(R.drawable.floats_gprs_p, image(main, R.id.img_data));
		assertEquals(main.getString(R.string.appdontaction), ShadowToast.getTextOfLatestToast());
		// No "data closed" toast may appear at any point, since data was never switched.
		assertFalse(ShadowToast.showedToast(main.getString(R.string.gprsclose)));

		// a device without a mobile radio shows data off
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		connectivityChanged(main);
		assertEquals(R.drawable.floats_gprs_c, image(main, R.id.img_data));
	}

	@Test
	public void brightnessWrapsAfterFullAndTimeoutWrapsAfterSixSteps() throws Exception {
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
		Activity main = start();
		assertEquals(R.drawable.floats_light_50, image(main, R.id.img_light));
		// Each click moves brightness up one step: 100 goes to 182, then 255, and from full it
		// wraps down to 22 with the 25 % icon.
		int[] values = { 182, 255, 22 };
		int[] icons = { R.drawable.floats_light_75, R.drawable.floats_light_100, R.drawable.floats_light_25 };
		for (int i = 0; i < values.length; i++) {
			click(main, R.id.light_Layout);
			assertEquals(values[i], Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
			assertEquals(icons[i], image(main, R.id.img_light));
		}
		// From the same start value that one click turned into 30000 above, five clicks reach
		// 1800000 and a sixth wraps to 15000.
		for (int i = 0; i < 5; i++) {
			click(main, R.id.light_close_Layout);
		}
		assertEquals(1800000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		click(main, R.id.light_close_Layout);
		assertEquals(15000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(R.drawable.floats_screen_15s, image(main, R.id.img_close_light));
	}

	@Test
	public void ringerBroadcastSetsSoundIconAndNextTap() {
		Activity main = start();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// The ringer broadcast alone, with no tap, must switch the icon to silent.
		ringerChanged(main, AudioManager.RINGER_MODE_SILENT);
		assertEquals(R.drawable.floats_voice_c, image(main, R.id.img_sound));
		// Silent came from outside, so the next tap goes back to normal.
		click(main, R.id.sound_Layout);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		ringerChanged(main, AudioManager.RINGER_MODE_VIBRATE);
		// Vibrate is not silent, so the sound icon returns to voice_p.
		assertEquals(R.drawable.floats_voice_p, image(main, R.id.img_sound));
	}

	@Test
	public void pageTwoTilesSwitchWifiVibrateAndOpenSettings() {
		Activity main = start();
		WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Wi-Fi is switched on first so the first click turns it off.
		wifi.setWifiEnabled(true);

		click(main, R.id.wifi_Layout);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.floats_wifi_c, image(main, R.id.img_wifi));
		assertEquals(main.getString(R.string.wificlose), ShadowToast.getTextOfLatestToast());
		click(main, R.id.wifi_Layout);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.floats_wifi_p, image(main, R.id.img_wifi));
		assertEquals(main.getString(R.string.wifiopen), ShadowToast.getTextOfLatestToast());

		// Starting from vibrate, the first click turns vibration off by setting normal, and the
		// second sets vibrate again.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		click(main, R.id.oscillate_Layout);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(R.drawable.floats_vibrator_c, image(main, R.id.img_oscillate));
		assertEquals(main.getString(R.string.closeoscillate), ShadowToast.getTextOfLatestToast());
		click(main, R.id.oscillate_Layout);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.floats_vibrator_p, image(main, R.id.img_oscillate));
		assertEquals(main.getString(R.string.openoscillate), ShadowToast.getTextOfLatestToast());

		// GPS and airplane tiles change nothing directly; they start the system settings screens
		// by action.
		click(main, R.id.gps_Layout);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		click(main, R.id.fly_Layout);
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void wifiAndGpsBroadcastsSetTheirIcons() {
		Activity main = start();
		main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		idle();
		assertEquals(R.drawable.floats_wifi_c, image(main, R.id.img_wifi));
		main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		idle();
		assertEquals(R.drawable.floats_wifi_p, image(main, R.id.img_wifi));

		// The GPS icon follows the boolean gpsValue extra of the app's own com.jalteno.gps
		// broadcast.
		main.sendBroadcast(new Intent("com.jalteno.gps").putExtra("gpsValue", true));
		idle();
		assertEquals(R.drawable.gps_p, image(main, R.id.img_gps));
		main.sendBroadcast(new Intent("com.jalteno.gps").putExtra("gpsValue", false));
		idle();
		assertEquals(R.drawable.floats_gps_c, image(main, R.id.img_gps));
	}

	private static void connectivityChanged(Activity main) {
		// The broadcast carries no extras, so the tile must read mobile state from
		// ConnectivityManager itself, as the change after setNetworkInfo shows.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	private static void ringerChanged(Activity main, int mode) {
		// The ringer mode travels in EXTRA_RINGER_MODE; the idle lets the receiver update the icon
		// before it is read.
		main.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
				.putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
		idle();
	}
}
