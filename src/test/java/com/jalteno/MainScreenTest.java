/*
 * Robolectric tests of the main screen's navigation. They check the tabs' titles, fragments and
 * icons, and that tab pages and broadcast receivers survive fragment rebuilds and pause/resume.
 * They also check the double-Back exit dialog and Back on the loading screen. Each test starts
 * from its own activity built by the shared helpers, which idle the main looper after every action
 * so posted work has run before an assertion.
 */
package com.jalteno;

import static com.jalteno.MainTabs.click;
import static com.jalteno.MainTabs.idle;
import static com.jalteno.MainTabs.image;
import static com.jalteno.MainTabs.start;
import static com.jalteno.MainTabs.tap;
import static com.jalteno.MainTabs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.LoadingActivity;
import com.jalteno.activity.MainActivity;
import com.jalteno.activity.SettingActivity;
import com.jalteno.fragment.BatteryInfoFragment;
import com.jalteno.fragment.DepthToolFragment;
import com.jalteno.fragment.EleSaveModelFragment;
import com.jalteno.fragment.ElectricMangerFragment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication.Wrapper;
import org.robolectric.shadows.ShadowToast;

/** Tab switching (and tabs rebuilt or resumed), Back on the main screen, Back on the loading screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void tabsShowTheirFragmentTitleAndIcon() {
		// start() builds MainActivity through setup and idles the looper, so the first tab is
		// already drawn before any click.
		FragmentActivity main = start();
		// The arrays are index-aligned: entry t of each one belongs to the same tab, in on-screen
		// order.
		int[] tabs = { R.id.ele_info_Layout, R.id.ele_save_Layout, R.id.depth_tool_Layout, R.id.ele_mgr_Layout };
		int[] titles = { R.string.eleinfo, R.string.elemodel, R.string.tool, R.string.elemgr };
		Class<?>[] fragments = { BatteryInfoFragment.class, EleSaveModelFragment.class,
				DepthToolFragment.class, ElectricMangerFragment.class };
		int[] imgs = { R.id.ele_info_img, R.id.ele_save_img, R.id.depth_tool_img, R.id.ele_mgr_img };
		int[] selected = { R.drawable.power_charge_p, R.drawable.power_mode_p, R.drawable.power_tool_p,
				R.drawable.power_mgr_p };
		int[] unselected = { R.drawable.power_charge_n, R.drawable.power_mode_n, R.drawable.power_tool_n,
				R.drawable.power_mgr_n };
		for (int t = 0; t < tabs.length; t++) {
			click(main, tabs[t]);
			assertEquals(main.getString(titles[t]), text(main, R.id.title_info));
			assertEquals(fragments[t], visibleFragment(main).getClass());
			// Exactly one icon must use its selected drawable, the one at the clicked index; for
			// example, after clicking tab 2 only depth_tool_img shows power_tool_p.
			for (int i = 0; i < imgs.length; i++) {
				assertEquals("tab " + t + " icon " + i, i == t ? selected[i] : unselected[i], image(main, imgs[i]));
			}
		}
		// The settings entry is reached by touching the middle of the view whose text is the
		// settings string, so it has to be on screen and hit-testable.
		tap(main, main.getString(R.string.setting));
		// getNextStartedActivity takes the intent off Robolectric's queue, so a later call would
		// not see it again.
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Two tabs are clicked first so that their fragments exist in the manager before they are
	 * rebuilt.
	 */
	@Test
	public void rebuiltAndResumedTabsKeepTheirPagesAndOneReceiverEach() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.ele_info_Layout);
		click(main, R.id.ele_save_Layout);
		FragmentManager manager = main.getSupportFragmentManager();
		// Detaching and attaching each fragment, with pending transactions run after each step,
		// destroys and recreates its view. A receiver or adapter that is set up again without
		// being torn down would then be counted twice.
		for (Fragment f : manager.getFragments()) {
			manager.beginTransaction().detach(f).commit();
			manager.executePendingTransactions();
			manager.beginTransaction().attach(f).commit();
			manager.executePendingTransactions();
		}
		// Two pause/resume rounds repeat any register-in-resume and unregister-in-pause pairing;
		// the idle lets posted work finish first.
		controller.pause().resume().pause().resume();
		idle();
		for (Fragment f : manager.getFragments()) {
			// EleSaveModelFragment is expected to keep three pager pages and every other fragment
			// two, after the rebuild as before it.
			int pages = f instanceof EleSaveModelFragment ? 3 : 2;
			ViewPager pager = (ViewPager) f.getView().findViewById(R.id.vPager);
			assertEquals(f.getClass().getSimpleName(), pages, pager.getAdapter().getCount());
		}
		Map<String, Integer> receivers = tabReceivers();
		// Eight distinct receiver classes must be registered, each by exactly one object; the
		// map's text is the failure message.
		assertEquals(receivers.toString(), 8, receivers.size());
		for (Map.Entry<String, Integer> kind : receivers.entrySet()) {
			assertEquals(kind.getKey(), 1, (int) kind.getValue());
		}

		// After a full teardown none of the app's fragment or page receivers may be left
		// registered.
		controller.pause().stop().destroy();
		assertEquals(0, tabReceivers().size());
	}

	/**
	 * The first positive choice shows the exit toast and keeps the activity; a second Back within
	 * two seconds finishes it.
	 */
	@Test
	public void backTwiceWithinTwoSecondsExits() {
		Activity main = start();
		pressBackAndChoose(main, DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.exitapp), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		pressBackAndChoose(main, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAgainAfterTwoSecondsOnlyToastsAndExitButtonFinishes() throws Exception {
		Activity main = start();
		pressBackAndChoose(main, DialogInterface.BUTTON_POSITIVE);
		// The app reads System.currentTimeMillis(), which Robolectric's clock does not move: wait.
		Thread.sleep(2100);
		// After more than two seconds the second positive choice is treated as a fresh first
		// press, so a second toast appears and the activity stays.
		pressBackAndChoose(main, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// The negative button finishes the activity regardless of timing.
		pressBackAndChoose(main, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnLoadingScreenClosesIt() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Only ACTION_DOWN is sent; the idle runs anything posted before finishing is checked.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(loading.isFinishing());
	}

	/**
	 * Back must open a showing AlertDialog; the button is clicked and the looper idled so its
	 * toast or finish has happened before the caller asserts.
	 */
	private static void pressBackAndChoose(Activity main, int button) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		idle();
	}

	/** How many receiver objects of each class of the tabs' fragments and pages are registered. */
	private static Map<String, Integer> tabReceivers() {
		// A receiver registered with several filters appears once per registration; the set counts
		// each object only once.
		Set<BroadcastReceiver> seen = new HashSet<BroadcastReceiver>();
		// TreeMap keeps class names sorted, so the map's text used in failure messages has a fixed
		// order.
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
			String name = receiver.getClass().getName();
			// Only receivers whose classes live in the fragment or layout packages are counted, so
			// receivers of the service or activities do not affect the tab totals.
			if (seen.add(receiver) && (name.startsWith("com.jalteno.fragment.") || name.startsWith("com.jalteno.layout."))) {
				counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
			}
		}
		return counts;
	}

	private static Fragment visibleFragment(FragmentActivity main) {
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				// Fails as soon as a second visible fragment is found; the method returns null
				// when none is visible.
				assertEquals(null, shown);
				shown = f;
			}
		}
		return shown;
	}
}
