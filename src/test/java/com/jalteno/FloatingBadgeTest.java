/*
 * Robolectric tests for the floating battery badge that FxService places on the application's
 * WindowManager, and for the floating panel activity the badge opens. Badge tests start the
 * service after a sticky battery broadcast, then feed raw touch events to the badge to check taps,
 * drags, snapping to the screen edges and the stored position. Panel tests build
 * SuppendDialogActivity directly and click its tiles. They check the settings, shadow services,
 * icons and toasts each tap changes, and the broadcasts that update the icons from outside.
 */
package com.jalteno;

import static com.jalteno.MainTabs.click;
import static com.jalteno.MainTabs.idle;
import static com.jalteno.MainTabs.image;
import static com.jalteno.MainTabs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.SuppendDialogActivity;
import com.jalteno.application.MyApplication;
import com.jalteno.receiver.AdminReceiver;
import com.jalteno.service.FxService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating badge shown by FxService, and the floating panel it opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBadgeTest {
	/**
	 * The service, the WindowManager holding the badge, the shared preferences and the system
	 * settings all come from this one application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	// The floating badge

	@Test
	public void serviceShowsBadgeWithLevelAndTapOpensPanel() {
		ServiceController<FxService> service = startBadge();
		View badge = badge();
		// startBadge sent level 45 of scale 50, so the badge reads 90%.
		assertEquals("90%", text(badge, R.id.txt_batterynum));

		// A down and an up at the same point, with no move between them, count as a tap, and the
		// tap starts the panel activity.
		touch(badge, MotionEvent.ACTION_DOWN, 100, 300);
		touch(badge, MotionEvent.ACTION_UP, 100, 300);
		assertPanelOpened();

		// Destroying the service takes the badge off the WindowManager, so badge() finds nothing.
		service.destroy();
		assertNull(badge());
		// the static accessor reaches the same application and its badge
		MyApplication.getInStance().createView();
		assertNotNull(badge());
		MyApplication.getInStance().removeView();
		assertNull(badge());
	}

	@Test
	public void dragSnapsToTheHalfOfTheLastPointAndStoresIt() {
		startBadge();
		View badge = badge();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		SharedPreferences config = app.getSharedPreferences("config", 0);

		// the badge starts at y 600 and each drag from y 200 moves it down by the finger's way
		drag(badge, width / 2, 250);
		// An end x of exactly half the width counts as the left half and snaps to 0. The next
		// drag, one pixel further right, snaps to the right edge at x = width.
		assertEquals(0, x(badge));
		assertEquals(0f, config.getFloat("x", -1), 0);
		assertEquals(650f, config.getFloat("y", -1), 0);

		drag(badge, width / 2 + 1, 260);
		assertEquals(width, x(badge));
		assertEquals(width, config.getFloat("x", -1), 0);
		// The drag moves 260 − 200 = 60 on from 650, giving 710, so the stored y builds up across
		// drags.
		assertEquals(710f, config.getFloat("y", -1), 0);
		// Neither drag started an activity, because a move ending more than 80 px from both edges
		// counts as a drag.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void movesWithin80pxOfAnEdgeStillCountAsTap() {
		startBadge();
		View badge = badge();
		int width = app.getResources().getDisplayMetrics().widthPixels;

		drag(badge, 80, 250);
		assertPanelOpened();
		drag(badge, width - 80, 250);
		assertPanelOpened();
		// After two taps the badge's x is 10, neither 0 nor width, so no snap took place.
		assertEquals(10, x(badge));

		// 81 px is one past the limit, so the same move now counts as a drag: no panel opens, and
		// the badge snaps to the nearer edge.
		drag(badge, 81, 250);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, x(badge));
		drag(badge, width - 81, 250);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(width, x(badge));
	}

	// The floating panel

	@Test
	public void panelTilesToggleWhatTheySay() {
		// Starting at 22, in the lowest band, makes the taps below run 122, 182, 255 and back
		// round to 22.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 22);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth starts off, so the first tap on its tile turns it on.
		shadowOf(bluetooth).setEnabled(false);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// setup() runs create, start and resume, so the tiles start from the settings stored
		// above.
		SuppendDialogActivity panel = Robolectric.buildActivity(SuppendDialogActivity.class).setup().get();

		assertTrue(wifi.isWifiEnabled());
		// Each toggle is tapped twice to check both directions; in the asserts, icons ending in _c
		// go with off and those ending in _p with on.
		click(panel, R.id.mwifi_Layout);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.floats_wifi_c, image(panel, R.id.mimg_wifi));
		assertEquals(panel.getString(R.string.wificlose), ShadowToast.getTextOfLatestToast());
		click(panel, R.id.mwifi_Layout);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.floats_wifi_p, image(panel, R.id.mimg_wifi));

		click(panel, R.id.msound_Layout);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R.drawable.floats_voice_c, image(panel, R.id.mimg_sound));
		click(panel, R.id.msound_Layout);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(R.drawable.floats_voice_p, image(panel, R.id.mimg_sound));
		// The vibrate tile's first tap here leaves the ringer normal with the off icon; the second
		// sets vibrate with the on icon.
		click(panel, R.id.mzhengdong_Layout);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(R.drawable.floats_vibrator_c, image(panel, R.id.mimg_zhengdong));
		click(panel, R.id.mzhengdong_Layout);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.floats_vibrator_p, image(panel, R.id.mimg_zhengdong));

		int[] brightness = { 122, 182, 255, 22 };
		int[] icons = { R.drawable.floats_light_50, R.drawable.floats_light_75,
				R.drawable.floats_light_100, R.drawable.floats_light_25 };
		String[] percents = { "50%", "75%", "100%", "25%" };
		// Each tap moves one band up and wraps from 255 to 22. The toast appends the new level as
		// a quarter step, from 25% to 100%, to the nowscreenlight text.
		for (int i = 0; i < brightness.length; i++) {
			click(panel, R.id.mlight_Layout);
			assertEquals(brightness[i], brightness());
			assertEquals(icons[i], image(panel, R.id.mimg_light));
			assertEquals(panel.getString(R.string.nowscreenlight) + percents[i],
					ShadowToast.getTextOfLatestToast());
		}

		// The screen timeout starts at 30000 ms. Four more taps reach 1800000 ms, thirty minutes,
		// and the tap after that wraps round to 15000 ms.
		click(panel, R.id.mclose_light_Layout);
		assertEquals(30000, timeout());
		assertEquals(R.drawable.floats_screen_30s, image(panel, R.id.mimg_close_light));
		assertEquals(panel.getString(R.string.screensleep) + 30 + panel.getString(R.string.sceond),
				ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) {
			click(panel, R.id.mclose_light_Layout);
		}
		assertEquals(1800000, timeout());
		click(panel, R.id.mclose_light_Layout);
		assertEquals(15000, timeout());
		assertEquals(R.drawable.floats_screen_15s, image(panel, R.id.mimg_close_light));

		click(panel, R.id.bule_Layout);
		assertTrue(bluetooth.isEnabled());
		assertEquals(R.drawable.floats_bluetooth_p, image(panel, R.id.img_bule));
		click(panel, R.id.bule_Layout);
		assertFalse(bluetooth.isEnabled());
		assertEquals(R.drawable.floats_bluetooth_c, image(panel, R.id.img_bule));

		// The first rotation tap asks for portrait and the second for landscape, after which the
		// tile shows its off icon.
		click(panel, R.id.rotat_Layout);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, panel.getRequestedOrientation());
		click(panel, R.id.rotat_Layout);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, panel.getRequestedOrientation());
		assertEquals(R.drawable.floats_rotation_c, image(panel, R.id.img_rotat));

		// The tactile tile starts on and only its icon is checked; the sync tile flips its icon
		// both ways.
		assertEquals(R.drawable.floats_tactile_p, image(panel, R.id.img_chuo));
		click(panel, R.id.chuo_Layout);
		assertEquals(R.drawable.floats_tactile_c, image(panel, R.id.img_chuo));
		assertEquals(R.drawable.floats_synchornous_p, image(panel, R.id.img_syn));
		click(panel, R.id.syn_Layout);
		assertEquals(R.drawable.floats_synchornous_c, image(panel, R.id.img_syn));
		click(panel, R.id.syn_Layout);
		assertEquals(R.drawable.floats_synchornous_p, image(panel, R.id.img_syn));

		// The GPS tile opens the location settings screen rather than switching GPS itself.
		click(panel, R.id.mgps_Layout);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(panel).getNextStartedActivity().getAction());

		// The back key finishes the panel.
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(panel.isFinishing());
	}

	@Test
	public void brightnessStepsFollowTheFourBands() {
		ActivityController<SuppendDialogActivity> controller =
				Robolectric.buildActivity(SuppendDialogActivity.class).setup();
		// {stored brightness, brightness after one tap}; 0 is in no band, so nothing is written.
		int[][] steps = { { 63, 122 }, { 64, 182 }, { 127, 182 }, { 128, 255 }, { 191, 255 },
				{ 192, 22 }, { 0, 0 } };
		// From the pairs, 63 → 122 and 64 → 182 show the first band ends at 63; 127/128 and
		// 191/192 mark the next two bands, and 192 wraps to 22.
		for (int[] step : steps) {
			Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, step[0]);
			// Pausing and resuming lets the panel pick up the value just stored before it is
			// tapped.
			controller.pause().resume();
			click(controller.get(), R.id.mlight_Layout);
			assertEquals("from " + step[0], step[1], brightness());
		}
	}

	@Test
	public void broadcastsUpdateTileIcons() {
		SuppendDialogActivity panel = Robolectric.buildActivity(SuppendDialogActivity.class).setup().get();

		// The custom gps and data actions each carry a boolean extra: true gives the on icon and
		// false the off icon.
		send(new Intent("com.jalteno.gps").putExtra("gpsValue", true));
		assertEquals(R.drawable.gps_p, image(panel, R.id.mimg_gps));
		send(new Intent("com.jalteno.gps").putExtra("gpsValue", false));
		assertEquals(R.drawable.floats_gps_c, image(panel, R.id.mimg_gps));

		send(new Intent("com.jalteno.data").putExtra("dataValue", true));
		assertEquals(R.drawable.floats_gprs_p, image(panel, R.id.mimg_data));
		// setMobileDataEnabled is absent: the tap keeps the icon and says so
		click(panel, R.id.mdata_Layout);
		assertEquals(R.drawable.floats_gprs_p, image(panel, R.id.mimg_data));
		assertEquals(panel.getString(R.string.appdontaction), ShadowToast.getTextOfLatestToast());
		send(new Intent("com.jalteno.data").putExtra("dataValue", false));
		assertEquals(R.drawable.floats_gprs_c, image(panel, R.id.mimg_data));

		// Ringer broadcasts update both tiles: vibrate turns the vibrate tile on, silent turns
		// sound off, and normal turns sound on and vibrate off.
		send(ringer(AudioManager.RINGER_MODE_VIBRATE));
		assertEquals(R.drawable.floats_vibrator_p, image(panel, R.id.mimg_zhengdong));
		send(ringer(AudioManager.RINGER_MODE_SILENT));
		assertEquals(R.drawable.floats_voice_c, image(panel, R.id.mimg_sound));
		// the flag follows too: the next sound tap restores the normal ringer
		click(panel, R.id.msound_Layout);
		assertEquals(AudioManager.RINGER_MODE_NORMAL,
				((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
		send(ringer(AudioManager.RINGER_MODE_NORMAL));
		assertEquals(R.drawable.floats_voice_p, image(panel, R.id.mimg_sound));
		assertEquals(R.drawable.floats_vibrator_c, image(panel, R.id.mimg_zhengdong));

		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		assertEquals(R.drawable.floats_wifi_p, image(panel, R.id.mimg_wifi));
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		assertEquals(R.drawable.floats_wifi_c, image(panel, R.id.mimg_wifi));
		// Wi-Fi is still on in the shadow service, yet the tap says wifiopen, so the disabled
		// broadcast set the tile's state as well as its icon.
		click(panel, R.id.mwifi_Layout);
		assertEquals(panel.getString(R.string.wifiopen), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bluetoothTileWithoutAdapterOnlySaysSorry() {
		// With Bluetooth unsupported, the tile gets no adapter.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		SuppendDialogActivity panel = Robolectric.buildActivity(SuppendDialogActivity.class).setup().get();
		// Clears any toast from setup, so the check below sees only the tap's toast.
		ShadowToast.reset();
		click(panel, R.id.bule_Layout);
		assertEquals(panel.getString(R.string.sorry), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneKeyLockAsksForAdminThenLocks() {
		SuppendDialogActivity panel = Robolectric.buildActivity(SuppendDialogActivity.class).setup().get();
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		ComponentName admin = new ComponentName(app, AdminReceiver.class);

		// Robolectric's Process.killProcess only records the pid.
		click(panel, R.id.onekeylockscreen_Layout);
		// With no active admin, the tap asks for admin rights for AdminReceiver and kills this
		// app's process instead of locking the device.
		Intent request = shadowOf(panel).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertFalse(keyguard.isDeviceLocked());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Once AdminReceiver is an active admin, the same tap locks the device and starts no
		// activity.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(admin);
		click(panel, R.id.onekeylockscreen_Layout);
		assertTrue(keyguard.isDeviceLocked());
		assertNull(shadowOf(panel).getNextStartedActivity());
	}

	private ServiceController<FxService> startBadge() {
		// The sticky broadcast goes out before the service is created, so the badge gets 45 of 50
		// when it registers; idle lets that delivery run.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45)
				.putExtra("scale", 50));
		ServiceController<FxService> service = Robolectric.buildService(FxService.class).create();
		idle();
		return service;
	}

	/** The badge among the views added to the application's WindowManager, or null. */
	private View badge() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
			// Picks the badge by the txt_batterynum view inside it, so other views on the same
			// WindowManager are skipped.
			if (view.findViewById(R.id.txt_batterynum) != null) {
				return view;
			}
		}
		return null;
	}

	private static int x(View badge) {
		// The badge's screen x lives in its WindowManager layout params, not in the view's own
		// position.
		return ((WindowManager.LayoutParams) badge.getLayoutParams()).x;
	}

	private static void touch(View view, int action, int x, int y) {
		// Down time, event time and meta state are all 0; only the action and the coordinates vary
		// between calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void drag(View badge, int x, int y) {
		// Every drag starts at (120, 200), so the y shift is the end y minus 200, and the snap
		// depends only on the end x.
		touch(badge, MotionEvent.ACTION_DOWN, 120, 200);
		touch(badge, MotionEvent.ACTION_MOVE, x, y);
		touch(badge, MotionEvent.ACTION_UP, x, y);
	}

	private void assertPanelOpened() {
		// Takes the next started activity off the application's queue, so a later null check sees
		// only new starts.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SuppendDialogActivity.class.getName(), next.getComponent().getClassName());
	}

	private int brightness() {
		// -1 when no brightness is stored.
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	private int timeout() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	private static Intent ringer(int mode) {
		return new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}
}
