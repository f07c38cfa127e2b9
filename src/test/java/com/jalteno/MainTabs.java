package com.jalteno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvetec.doctor.saver.R;
import com.jalteno.activity.MainActivity;

import org.robolectric.Robolectric;

/** Opens MainActivity and its tabs the way a person does. */
final class MainTabs {
	private MainTabs() {
	}

	static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Clicks a tab (e.g. R.id.ele_save_Layout) and returns the page it shows. */
	static View open(Activity main, int tabLayoutId) {
		main.findViewById(tabLayoutId).performClick();
		idle();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		throw new AssertionError("no visible tab page");
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
