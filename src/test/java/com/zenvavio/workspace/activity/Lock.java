package com.zenvavio.workspace.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

/**
 * Test helpers: settings, starting the lock screen as the launcher does, and the main looper.
 */
final class Lock {
	static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/**
	 * Starts LockScreenActivity and runs what it posted, the wallpaper blur included.
	 */
	static ActivityController<LockScreenActivity> start() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
		idle(0);
		return controller;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Clicks, in order, the buttons below root that carry these texts.
	 */
	static void press(View root, String... texts) {
		for (String text : texts) {
			find(root, text).performClick();
		}
		idle(0);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
