/*
 * Checks SettingActivity's three switches against the setsaveboot preferences, the service start
 * and stop requests they cause, and its finish button. It then checks the tools tab's grid and the
 * memory-clean and self-start screens it opens. Service requests are read in order from
 * ShadowApplication's started and stopped queues, so each assertion takes the next entry left by
 * the step before it. Fake packages, processes, memory figures and boot receivers are registered
 * with Robolectric's package and activity manager shadows before the screen under test is built.
 */
package com.jalteno;

import static com.jalteno.MainTabs.click;
import static com.jalteno.MainTabs.image;
import static com.jalteno.MainTabs.tap;
import static com.jalteno.MainTabs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.MainActivity;
import com.jalteno.activity.RamClearActivity;
import com.jalteno.activity.SeftTurnOnMgrActivity;
import com.jalteno.activity.SettingActivity;
import com.jalteno.service.FxService;
import com.jalteno.service.MyService;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/** The settings screen, and the tools tab with memory clean and the self-start list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndToolsTest {
	/**
	 * Robolectric gives each test a fresh application, so stored flags and queued services do not
	 * carry over between tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	// The settings screen

	@Test
	public void switchesFlipFlagsImagesAndServices() {
		ShadowApplication services = shadowOf(app);
		SharedPreferences prefs = app.getSharedPreferences("setsaveboot", Context.MODE_PRIVATE);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With no stored flags, building the screen starts MyService and then FxService, in that
		// order.
		assertService(MyService.class, services.getNextStartedService());
		assertService(FxService.class, services.getNextStartedService());
		// Here btn_allow_normal shows a flag that is false; setting the flag switches to
		// btn_forbid_normal.
		assertEquals(R.drawable.btn_allow_normal, image(setting, R.id.seek_boot));

		click(setting, R.id.root_boot);
		assertTrue(prefs.getBoolean("isBoot", false));
		assertEquals(R.drawable.btn_forbid_normal, image(setting, R.id.seek_boot));
		click(setting, R.id.root_boot);
		assertFalse(prefs.getBoolean("isBoot", true));
		assertEquals(R.drawable.btn_allow_normal, image(setting, R.id.seek_boot));

		// Turning isStatusBar on stops MyService and turning it off starts it again; isSwitch does
		// the same for FxService.
		click(setting, R.id.root_Battery_Status_Bar);
		assertTrue(prefs.getBoolean("isStatusBar", false));
		assertEquals(R.drawable.btn_forbid_normal, image(setting, R.id.seek_Battery_Status_Bar));
		assertService(MyService.class, services.getNextStoppedService());
		click(setting, R.id.root_Battery_Status_Bar);
		assertFalse(prefs.getBoolean("isStatusBar", true));
		assertEquals(R.drawable.btn_allow_normal, image(setting, R.id.seek_Battery_Status_Bar));
		assertService(MyService.class, services.getNextStartedService());

		click(setting, R.id.root_switch);
		assertTrue(prefs.getBoolean("isSwitch", false));
		assertEquals(R.drawable.btn_forbid_normal, image(setting, R.id.seek_switch));
		assertService(FxService.class, services.getNextStoppedService());
		click(setting, R.id.root_switch);
		assertFalse(prefs.getBoolean("isSwitch", true));
		assertEquals(R.drawable.btn_allow_normal, image(setting, R.id.seek_switch));
		assertService(FxService.class, services.getNextStartedService());

		tap(setting, "Back");
		assertTrue(setting.isFinishing());
	}

	@Test
	public void storedFlagsAreAppliedOnResume() {
		// All three flags are stored as true before the screen is built.
		app.getSharedPreferences("setsaveboot", Context.MODE_PRIVATE).edit().putBoolean("isBoot", true)
				.putBoolean("isStatusBar", true).putBoolean("isSwitch", true).commit();
		ShadowApplication services = shadowOf(app);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(R.drawable.btn_forbid_normal, image(setting, R.id.seek_boot));
		assertEquals(R.drawable.btn_forbid_normal, image(setting, R.id.seek_Battery_Status_Bar));
		assertEquals(R.drawable.btn_forbid_normal, image(setting, R.id.seek_switch));
		// With every flag true, building the screen starts no service and stops MyService and then
		// FxService.
		assertNull(services.getNextStartedService());
		assertService(MyService.class, services.getNextStoppedService());
		assertService(FxService.class, services.getNextStoppedService());
	}

	@Test
	public void finishButtonFinishesListedActivitiesThenExits() {
		// The self-start screen is built first so the finish button has another live activity to
		// close.
		Activity selfStart = Robolectric.buildActivity(SeftTurnOnMgrActivity.class).setup().get();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A one-element array lets the anonymous SecurityManager record the status it was asked to
		// exit with.
		final int[] exitStatus = { -1 };
		SecurityManager previous = System.getSecurityManager();
		// System.exit(0) would end the test JVM: refuse it for the length of the click.
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so only the exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit refused by test");
			}
		});
		try {
			setting.findViewById(R.id.btn_finish_app).performClick();
			// Reached only if the click returns normally, meaning exit was never requested.
			fail("System.exit was not called");
		} catch (SecurityException expected) {
		} finally {
			// The previous manager is put back even when the click fails, so later tests are not
			// left with exit blocked.
			System.setSecurityManager(previous);
		}
		// The refused exit threw out of the click, so both activities finishing shows the button
		// finished them before it asked to exit.
		assertEquals(0, exitStatus[0]);
		assertTrue(setting.isFinishing());
		assertTrue(selfStart.isFinishing());
	}

	// The tools tab

	@Test
	public void toolsGridOpensMemoryCleanAndSelfStart() {
		// The sticky battery broadcast is sent before MainActivity is built.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 60)
				.putExtra("scale", 100).putExtra("temperature", 300).putExtra("status", 3));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.depth_tool_Layout);
		GridView grid = (GridView) main.findViewById(R.id.grid);
		Adapter tiles = grid.getAdapter();
		assertEquals(2, tiles.getCount());
		assertEquals(main.getString(R.string.ramclear), text(tiles.getView(0, null, grid), R.id.txt));
		assertEquals(main.getString(R.string.selfturn), text(tiles.getView(1, null, grid), R.id.txt));

		grid.performItemClick(null, 0, 0);
		assertEquals(RamClearActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		assertEquals(SeftTurnOnMgrActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void memoryCleanListsOtherProcessesAndKillsThem() {
		// Only Music is installed with a label; the tool package is not installed, so its row
		// shows the process name.
		install("com.example.music", "Music");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// this app's own process last, so killing it too would show as the last killed package
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.music", 2001),
				process("com.example.tool", 2002), process(app.getPackageName(), Process.myPid())));
		// An availMem of 300000000 bytes shows as 300 MB, so the label divides by 1000000, not by
		// 1048576, which would give 286.
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 300000000L;
		shadowOf(am).setMemoryInfo(memory);

		RamClearActivity ram = Robolectric.buildActivity(RamClearActivity.class).setup().get();
		ListView list = (ListView) ram.findViewById(R.id.process_list_view);
		Adapter rows = list.getAdapter();
		// Three processes are set but two rows show: this app's own process is left out.
		assertEquals(2, rows.getCount());
		View music = rows.getView(0, null, list);
		assertEquals("Music", text(music, R.id.task_item_appname));
		assertEquals("0KB", text(music, R.id.task_item_memory));
		assertEquals("com.example.tool", text(rows.getView(1, null, list), R.id.task_item_appname));
		assertEquals("300 MB", text(ram, R.id.memory_info));

		// availMem is raised before the click so the 900 MB label proves memory is read again
		// after the clean.
		memory.availMem = 900000000L;
		shadowOf(am).setMemoryInfo(memory);
		click(ram, R.id.btn_finish);
		// getBackgroundPackage holds the last package passed to killBackgroundProcesses; it is
		// tool, not this app, whose process was listed after it.
		assertEquals("com.example.tool", shadowOf(am).getBackgroundPackage());
		assertEquals("900 MB", text(ram, R.id.memory_info));

		tap(ram, "Back");
		assertTrue(ram.isFinishing());
	}

	@Test
	public void selfStartListsAppsWithABootReceiverOnce() {
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		install("com.example.alarm", "Alarm");
		install("com.example.chat", "Chat");
		// Alarm gets two receivers for ACTION_BOOT_COMPLETED and Chat one for
		// ACTION_POWER_CONNECTED, so the list must leave Chat out and count Alarm once.
		IntentFilter boot = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
		for (String receiver : new String[] { "BootA", "BootB" }) {
			ComponentName name = new ComponentName("com.example.alarm", "com.example.alarm." + receiver);
			packages.addReceiverIfNotPresent(name);
			packages.addIntentFilterForReceiver(name, boot);
		}
		ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Power");
		packages.addReceiverIfNotPresent(chat);
		packages.addIntentFilterForReceiver(chat, new IntentFilter(Intent.ACTION_POWER_CONNECTED));

		SeftTurnOnMgrActivity selfStart = Robolectric.buildActivity(SeftTurnOnMgrActivity.class).setup().get();
		assertEquals("1", text(selfStart, R.id.clear_autostart_num));
		ListView list = (ListView) selfStart.findViewById(R.id.clear_autostart_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alarm", text(list.getAdapter().getView(0, null, list), R.id.clear_autostart_app_name));

		tap(selfStart, "Back");
		assertTrue(selfStart.isFinishing());
	}

	/**
	 * Registers a package whose label comes from nonLocalizedLabel, so the screens show the given
	 * text.
	 */
	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.processName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * A running process whose name and only package are both the given name.
	 */
	private static RunningAppProcessInfo process(String name, int pid) {
		return new RunningAppProcessInfo(name, pid, new String[] { name });
	}

	/**
	 * Compares by class name; a null intent from an empty queue throws NullPointerException
	 * instead of failing the assertion.
	 */
	private static void assertService(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}
}
