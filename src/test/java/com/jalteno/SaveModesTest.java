/*
 * Drives the save-modes tab of MainActivity under Robolectric and checks what each control writes
 * to system settings, shared preferences and the views. Tests reach the tab's pages through
 * timerPage and savePage. Timed modes are created by addMode, which walks ModelAddActivity's time
 * pickers and state dialogs and then presses OK. Brightness, brightness mode, ringer, Wi-Fi and
 * Bluetooth are read back after each click, so every check depends on the clicks made before it in
 * the same test. Timed-mode windows are computed from the real clock, around the current minute.
 */
package com.jalteno;

import static com.jalteno.MainTabs.click;
import static com.jalteno.MainTabs.idle;
import static com.jalteno.MainTabs.image;
import static com.jalteno.MainTabs.open;
import static com.jalteno.MainTabs.start;
import static com.jalteno.MainTabs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.DialogActivity;
import com.jalteno.activity.DialogRecoverActivity;
import com.jalteno.activity.MainActivity;
import com.jalteno.activity.ModelAddActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The save-modes tab's three pages and its cursor. */
@RunWith(RobolectricTestRunner.class)
public class SaveModesTest {
	/**
	 * The four mode radios in the order the page shows them; assertOnlyChecked walks this array to
	 * require exactly one of them to be on.
	 */
	private static final int[] RADIOS = { R.id.radio_init, R.id.radio_save_ele, R.id.radio_limit, R.id.radio_fly };

	@Test
	public void modeDeployRadiosApplyTheirModes() {
		View page = open(start(), R.id.ele_save_Layout);
		Context context = page.getContext();
		ContentResolver settings = context.getContentResolver();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

		// Wi-Fi starts off so the next assertion proves the init mode switched it back on.
		wifi.setWifiEnabled(false);
		click(page, R.id.radio_save_ele); // leaves auto brightness on
		// The save mode was chosen just before, so the init mode has to reset brightness mode to
		// manual rather than find it already set.
		click(page, R.id.radio_init);
		assertOnlyChecked(page, R.id.radio_init);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(225, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

		// The ringer is reset to normal before each silencing mode, so a silent result can only
		// come from that click.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		click(page, R.id.radio_save_ele);
		assertOnlyChecked(page, R.id.radio_save_ele);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		click(page, R.id.radio_limit);
		assertOnlyChecked(page, R.id.radio_limit);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertFalse(wifi.isWifiEnabled());
		assertEquals(25, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));

		// Wi-Fi and Bluetooth are switched on first so fly mode has something to turn off; limit
		// mode had just left Wi-Fi off.
		wifi.setWifiEnabled(true);
		bluetooth.enable();
		assertTrue(bluetooth.isEnabled());
		click(page, R.id.radio_fly);
		assertOnlyChecked(page, R.id.radio_fly);
		assertFalse(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
		// Fly mode expects 225, the same brightness as the init mode, even though limit mode had
		// lowered it to 25.
		assertEquals(225, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
	}

	@Test
	public void timedModesAreAddedListedAppliedAndDeleted() {
		MainActivity main = start();
		View page = timerPage(main);
		// With no timed modes stored yet, the info text is shown instead of the list.
		assertEquals(View.VISIBLE, page.findViewById(R.id.txt_info_modeladd).getVisibility());
		int now = minuteOfDay();
		// from and to are clamped to 0 and 1439 (23:59) so the window never wraps past midnight;
		// at now = 0 it runs from 0 to 2.
		int from = Math.max(now - 2, 0), to = Math.min(now + 2, 23 * 60 + 59);
		// For now = 600 the window is 598 to 602 and the second mode sits at 603 to 604. Near the
		// end of the day, e.g. now = 1437, it moves below the window to 1433 to 1434, so outside +
		// 1 never passes 1439.
		int outside = now + 4 <= 23 * 60 + 59 ? now + 3 : now - 4;
		// state: extreme mode (index 2), recover state: normal mode (index 0)
		addMode(main, page, "Around now", from, to, 2, 0);
		addMode(main, page, "Elsewhere", outside, outside + 1, 2, 0);

		ListView list = (ListView) page.findViewById(R.id.list_modeladd);
		// Once a mode exists the info text is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.txt_info_modeladd).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("Around now", text(row, R.id.txt_model_name));
		assertEquals(hhmm(from), text(row, R.id.txt_model_inittime));
		assertEquals(hhmm(to), text(row, R.id.txt_model_finsihtime));
		// Dialog item 2 shows in the row as the limitele string.
		assertEquals(main.getString(R.string.limitele), text(row, R.id.txt_model_state));
		assertEquals("Elsewhere", text(row(list, 1), R.id.txt_model_name));

		ContentResolver settings = main.getContentResolver();
		WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// Choosing a row applies its state at once when the current minute lies inside its window.
		click(row(list, 0), R.id.radio_btn);
		assertTrue(((RadioButton) row(list, 0).findViewById(R.id.radio_btn)).isChecked());
		assertFalse(wifi.isWifiEnabled()); // now is inside: extreme mode
		assertEquals(25, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));

		// Choosing the second row unchecks the first, and because the current minute is outside
		// its window its recover state, normal mode, is applied.
		click(row(list, 1), R.id.radio_btn);
		assertFalse(((RadioButton) row(list, 0).findViewById(R.id.radio_btn)).isChecked());
		assertTrue(wifi.isWifiEnabled()); // now is outside: back to normal mode
		assertEquals(225, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));

		// The long-click listener is called directly for position 0; idle() lets the menu dialog
		// be shown before it is read.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The first item of the row menu is the delete action.
		assertEquals(main.getString(R.string.delhandel), shadowOf(menu).getItems()[0].toString());
		shadowOf(menu).clickOnItem(0);
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Elsewhere", text(row(list, 0), R.id.txt_model_name));
	}

	@Test
	public void modeOverMidnightAppliesUntilTheScreenIsGone() {
		// The controller is kept so the activity can later be taken through pause, stop and
		// destroy.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View page = timerPage(main);
		// For now = 600 the mode runs from 599 to 598: the start is after the end, so the window
		// wraps past midnight and the current minute falls inside it.
		int now = minuteOfDay();
		// from a minute ago round midnight to two minutes ago: now is inside
		addMode(main, page, "Night", (now + 1439) % 1440, (now + 1438) % 1440, 2, 0);
		ListView list = (ListView) page.findViewById(R.id.list_modeladd);
		ContentResolver settings = main.getContentResolver();
		click(row(list, 0), R.id.radio_btn);
		assertEquals(25, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));

		// the minute timer stops with the screen
		controller.pause().stop().destroy();
		// Brightness is set to 200 after the screen is destroyed; if a per-minute task still
		// applied the extreme mode during the two minutes of looper time, it would drop back to
		// 25.
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(200, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
	}

	@Test
	public void untouchedStateDialogsGiveTheirFirstRowAndDeleteTakesThePressedRow() {
		MainActivity main = start();
		View page = timerPage(main);
		// The first mode is added with explicit state choices; the second is filled in by hand
		// below so its state dialogs can be confirmed without picking any item.
		addMode(main, page, "First", 60, 120, 2, 3);

		// a new form whose state dialogs are confirmed untouched shows their first row
		click(page, R.id.add_img);
		// The intent that add_img started is replayed into a fresh ModelAddActivity.
		Activity add = Robolectric.buildActivity(ModelAddActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) add.findViewById(R.id.edit_modelname)).setText("Second");
		// Each state dialog is opened and confirmed with OK, no item clicked.
		for (int image : new int[] { R.id.img_initstate, R.id.img_finishstate }) {
			add.findViewById(image).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals(main.getString(R.string.initstate), text(add, R.id.txt_initstate));
		assertEquals(main.getString(R.string.initstate), text(add, R.id.txt_finishstate));
		click(add, R.id.btn_ok);

		// a redraw between the long press and the choice still deletes the pressed row
		ListView list = (ListView) page.findViewById(R.id.list_modeladd);
		// The long press records row 0. The adapter is then told its data changed and the list is
		// repopulated before the menu item is chosen, so the delete has to use the position taken
		// at press time.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		idle();
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		shadowOf(list).populateItems();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Second", text(row(list, 0), R.id.txt_model_name));
	}

	@Test
	public void saveSettingsSwitchesAndModeDialogs() {
		MainActivity main = start();
		View page = savePage(main);
		// EleSetSaVE holds the two switch flags, stateflag and stateflagexit.
		SharedPreferences prefs = main.getSharedPreferences("EleSetSaVE", Context.MODE_PRIVATE);
		assertEquals(View.GONE, page.findViewById(R.id.layout_gone).getVisibility());

		click(page, R.id.layout_change);
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_gone).getVisibility());
		// On this page btn_allow_normal marks a switch whose flag is true, the reverse of the
		// settings screen's images.
		assertEquals(R.drawable.btn_allow_normal, image(page, R.id.seek_change));
		assertTrue(prefs.getBoolean("stateflag", false));
		click(page, R.id.root_exit);
		assertEquals(R.drawable.btn_allow_normal, image(page, R.id.seek_exit));
		assertTrue(prefs.getBoolean("stateflagexit", false));

		// follow clicks img_editmode1 and builds the DialogActivity it started.
		Activity dialog = follow(main, page, R.id.img_editmode1, DialogActivity.class);
		click(dialog, R.id.radio_limit);
		click(dialog, R.id.btn_ok);
		assertTrue(dialog.isFinishing());
		// The limit choice is stored as 3, and the page label updates without the page being
		// reopened.
		assertEquals(3, main.getSharedPreferences("radiobtnState", Context.MODE_PRIVATE).getInt("state", 0));
		assertEquals(main.getString(R.string.limitele), text(page, R.id.txt_init_state));

		dialog = follow(main, page, R.id.img_editmode2, DialogRecoverActivity.class);
		click(dialog, R.id.radio_fly);
		click(dialog, R.id.btn_ok);
		// The recover dialog keeps its own file and key, and the fly choice is stored as 4.
		assertEquals(4, main.getSharedPreferences("recoveradiobtnState", Context.MODE_PRIVATE)
				.getInt("recovestate", 0));
		assertEquals(main.getString(R.string.flymodel), text(page, R.id.txt_finish_state));

		page = savePage(start()); // a new screen reads back what was stored
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_gone).getVisibility());
		assertEquals(R.drawable.btn_allow_normal, image(page, R.id.seek_change));
		assertEquals(R.drawable.btn_allow_normal, image(page, R.id.seek_exit));
		assertEquals(main.getString(R.string.limitele), text(page, R.id.txt_init_state));
		assertEquals(main.getString(R.string.flymodel), text(page, R.id.txt_finish_state));

		// A second click on each switch clears its flag and hides layout_gone again, so each click
		// toggles.
		click(page, R.id.layout_change);
		click(page, R.id.root_exit);
		assertEquals(View.GONE, page.findViewById(R.id.layout_gone).getVisibility());
		assertEquals(R.drawable.btn_forbid_normal, image(page, R.id.seek_change));
		assertEquals(R.drawable.btn_forbid_normal, image(page, R.id.seek_exit));
		assertFalse(prefs.getBoolean("stateflag", true));
		assertFalse(prefs.getBoolean("stateflagexit", true));
	}

	@Test
	public void seekBarSnapsOnRelease() {
		MainActivity main = start();
		View page = savePage(main);
		SeekBar bar = (SeekBar) page.findViewById(R.id.seek_change_ele__value);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		SharedPreferences prefs = main.getSharedPreferences("EleSetvalueSave", Context.MODE_PRIVATE);
		// Each pair is a release position and the value the bar snaps to: 25 snaps to 0 but 26 to
		// 25, 50 to 25 but 51 to 50, and 99 to 75 while 100 stays at 100.
		int[][] cases = { { 0, 0 }, { 25, 0 }, { 26, 25 }, { 50, 25 }, { 51, 50 }, { 75, 50 }, { 76, 75 },
				{ 99, 75 }, { 100, 100 } };
		for (int[] c : cases) {
			bar.setProgress(c[0]);
			listener.onStopTrackingTouch(bar);
			// For a snapped value of 50 the expected label is (50 / 25 + 1) * 10 = 30%; 0 gives
			// 10% and 100 gives 50%.
			String percent = (c[1] / 25 + 1) * 10 + "%";
			assertEquals("released at " + c[0], c[1], bar.getProgress());
			assertEquals("released at " + c[0], percent, text(page, R.id.txt_ele_value));
			assertEquals(c[1], prefs.getInt("num", -1));
			assertEquals(percent, prefs.getString("percent", null));
		}
		// A new screen reads back the last stored case: progress 100 shown as 50%.
		page = savePage(start());
		assertEquals("50%", text(page, R.id.txt_ele_value));
		assertEquals(100, ((SeekBar) page.findViewById(R.id.seek_change_ele__value)).getProgress());
	}

	@Test
	public void cursorSlidesBackFromThirdTabToSecond() {
		View page = open(start(), R.id.ele_save_Layout);
		// offSet spreads three battery_b images across the screen width, and a tab slot is one
		// image plus an offset on each side. For a 480 px screen and a 100 px image, offSet = (480
		// - 300) / 6 = 30 and slot = 160.
		int bmWidth = BitmapFactory.decodeResource(page.getResources(), R.drawable.battery_b).getWidth();
		int offSet = (page.getResources().getDisplayMetrics().widthPixels - bmWidth * 3) / 6;
		int slot = 2 * offSet + bmWidth;
		click(page, R.id.tv_tab_3);
		click(page, R.id.tv_tab_2);
		// Going back from the third tab to the second must slide the bottom line from two slots to
		// one.
		Animation slide = page.findViewById(R.id.iv_bottom_line).getAnimation();
		assertEquals(2 * slot, shiftAt(slide, 0), 0.01f);
		assertEquals(slot, shiftAt(slide, 1), 0.01f);
	}

	/**
	 * Reads the x translation an animation gives at a fraction of its duration. initialize must
	 * run before getTransformation. A negative start time marks an animation still waiting for its
	 * first frame, so it is pinned to 0 to make the sampled time absolute.
	 */
	private static float shiftAt(Animation animation, float fraction) {
		animation.initialize(1, 1, 1, 1);
		if (animation.getStartTime() < 0) {
			animation.setStartTime(0);
		}
		Transformation t = new Transformation();
		animation.getTransformation(animation.getStartTime() + (long) (fraction * animation.getDuration()), t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/** The timed modes page: second page of the save-modes tab. */
	private static View timerPage(Activity main) {
		View page = open(main, R.id.ele_save_Layout);
		click(page, R.id.tv_tab_2);
		return page;
	}

	/**
	 * Minutes since local midnight, 0 to 1439; 14:05 gives 845.
	 */
	private static int minuteOfDay() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	/** The save settings page: third page of the save-modes tab. */
	private static View savePage(Activity main) {
		View page = open(main, R.id.ele_save_Layout);
		click(page, R.id.tv_tab_3);
		return page;
	}

	/**
	 * Fails unless the radio with this id is checked and every other radio in RADIOS is not.
	 */
	private static void assertOnlyChecked(View page, int id) {
		for (int radio : RADIOS) {
			assertEquals(radio == id, ((RadioButton) page.findViewById(radio)).isChecked());
		}
	}

	/** Fills ModelAddActivity through its pickers and dialogs, then presses OK. */
	private static void addMode(Activity main, View page, String name, int from, int to, int state, int recover) {
		click(page, R.id.add_img);
		// getNextStartedActivity takes the intent that add_img fired off the queue, so the form is
		// built from exactly that intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ModelAddActivity.class.getName(), next.getComponent().getClassName());
		Activity add = Robolectric.buildActivity(ModelAddActivity.class, next).setup().get();
		((EditText) add.findViewById(R.id.edit_modelname)).setText(name);
		pickTime(add, R.id.frame_inittime, from);
		pickTime(add, R.id.frame_finishtime, to);
		pickState(add, R.id.img_initstate, state);
		pickState(add, R.id.img_finishstate, recover);
		click(add, R.id.btn_ok);
		// A finishing form shows OK accepted the entries.
		assertTrue(add.isFinishing());
	}

	/**
	 * Splits a minute of day into hour and minute for the picker: 845 becomes 14 and 5.
	 */
	private static void pickTime(Activity add, int frame, int minuteOfDay) {
		add.findViewById(frame).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(minuteOfDay / 60, minuteOfDay % 60);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Clicks the item at this index in the single-choice dialog, then confirms with OK.
	 */
	private static void pickState(Activity add, int image, int item) {
		add.findViewById(image).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(item);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Clicks an image on the page, checks which activity it started and builds that activity from
	 * the same intent.
	 */
	private static Activity follow(Activity main, View page, int image, Class<? extends Activity> expected) {
		click(page, image);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(expected, next).setup().get();
		idle();
		return dialog;
	}

	/**
	 * A ListView under Robolectric has no child views until it is laid out, so populateItems runs
	 * only when the wanted position is not there yet.
	 */
	private static View row(ListView list, int position) {
		if (list.getChildCount() <= position) {
			shadowOf(list).populateItems();
		}
		return list.getChildAt(position);
	}

	/**
	 * Zero-padded hours and minutes: 65 gives 01:05.
	 */
	private static String hhmm(int minuteOfDay) {
		return String.format("%02d:%02d", minuteOfDay / 60, minuteOfDay % 60);
	}
}
