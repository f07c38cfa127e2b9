package com.jalteno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.MainActivity;

import java.util.ArrayList;

import org.robolectric.Robolectric;

/**
 * The tests' shared helpers: start MainActivity and open its tabs, click a view or tap a word on screen
 * (then idle the main looper), read a TextView's text or an ImageView's drawable resource id, by id in a
 * view or an activity.
 */
final class MainTabs {
	private MainTabs() {
	}

	/**
	 * setup() runs create, start and resume and makes the activity visible. Idling then runs the
	 * work those steps posted.
	 */
	static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Clicks a tab (e.g. R.id.ele_save_Layout) and returns the page it shows. */
	static View open(Activity main, int tabLayoutId) {
		click(main, tabLayoutId);
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		throw new AssertionError("no visible tab page");
	}

	static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	static void click(View root, int id) {
		// performClick calls the listener directly, with no touch. The id must exist under root.
		root.findViewById(id).performClick();
		idle();
	}

	/** Taps, as a finger does, the middle of the shown view whose text is the given word. */
	static void tap(Activity activity, String word) {
		View root = activity.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the word, ignoring case, so only
		// an exact match is tapped. Every match must be a TextView.
		root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (word.equals(((TextView) view).getText().toString())) {
				int[] at = new int[2];
				view.getLocationInWindow(at);
				// Window coordinates equal the decor view's own, since the decor view is the
				// window's root.
				float x = at[0] + view.getWidth() / 2f;
				float y = at[1] + view.getHeight() / 2f;
				long now = SystemClock.uptimeMillis();
				// A down and an up at the same time and point make a tap. It is handled by
				// whichever view takes touches there, not only by the text view itself.
				root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
				idle();
				return;
			}
		}
		throw new AssertionError("no shown word " + word);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int image(Activity activity, int id) {
		return image(activity.getWindow().getDecorView(), id);
	}

	static int image(View root, int id) {
		// getCreatedFromResId gives the R.drawable id the drawable was loaded from, so tests
		// compare resource ids.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
