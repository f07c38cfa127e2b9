/*
 * Follows the launch path from the package's launch intent to the main screen. The launch intent
 * must name H5View; after 2500 ms of main-looper time the splash must have started MainActivity,
 * and that screen is checked for its title and the battery level from a sticky broadcast. The
 * summary line is printed for the person running the test.
 */
package com.jalteno;

import static com.jalteno.MainTabs.idle;
import static com.jalteno.MainTabs.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.H5View;
import com.jalteno.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: launcher splash, then MainActivity on the power tab. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherSplashOpensMainOnPowerTab() throws Exception {
		// Integer.getInteger reads a JVM system property, not an environment variable; running
		// with -Dlevel=80 expects 80%.
		int level = Integer.getInteger("level", 57);
		Application app = RuntimeEnvironment.getApplication();
		// With scale 100 the level is also the percent, so 57 should show as 57%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("scale", 100).putExtra("temperature", 315).putExtra("status", 3));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(H5View.class.getName(), launch.getComponent().getClassName());

		Activity splash = Robolectric.buildActivity(H5View.class, launch).setup().get();
		// Main-looper time is advanced by 2500 ms before the splash is asked which activity it
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		String title = text(main, R.id.title_info);
		String shown = text(main, R.id.txt_ele_num);
		// Only the title and level are asserted; the other values are printed and not checked.
		System.out.println("Main screen: " + title + " | tabs: " + text(main, R.id.ele_mgr_txt) + ", "
				+ text(main, R.id.ele_info_txt) + ", " + text(main, R.id.ele_save_txt) + ", "
				+ text(main, R.id.depth_tool_txt) + " | level " + shown + ", temperature "
				+ text(main, R.id.temp) + ", time left " + text(main, R.id.eletime) + ", score "
				+ text(main, R.id.Spendele1));
		assertEquals(main.getString(R.string.elemgr), title);
		assertEquals(level + "%", shown);
	}
}
