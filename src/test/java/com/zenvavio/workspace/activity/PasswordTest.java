/*
 * Exercises PIN unlocking on the lock screen's password page. Each test stores PIN "1234" first,
 * then drives the pad through Lock.press and the pager through setCurrentItem. A correct PIN
 * finishes the activity and a wrong one clears the entry. Shortcuts defer their intent until the
 * PIN is entered, and activity-lock mode relaunches the lock screen for the camera.
 */
package com.zenvavio.workspace.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavio.workspace.screenlock.R;
import com.zenvavio.workspace.ui.PswView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	@Before
	public void setPin() {
		// Runs before every test so each activity starts with a four-digit PIN of 1234.
		Lock.prefs().putInt("key_password_type", 1).putString("key_password", "1234").commit();
	}

	@Test
	public void rightPinUnlocks() {
		LockScreenActivity activity = Lock.start().get();
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
		Lock.idle(0);
		PswView pad = activity.findViewById(R.id.psw_view);
		assertTrue(pad.isShown());
		assertFalse(activity.isFinishing());
		Lock.press(pad, "1", "2", "3", "4");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPinClearsAndSwipingBackResets() {
		LockScreenActivity activity = Lock.start().get();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		pager.setCurrentItem(0);
		PswView pad = activity.findViewById(R.id.psw_view);
		// The pad's first child is the entry field that shows masks or the error text.
		TextView entry = (TextView) pad.getChildAt(0);
		Lock.press(pad, "1", "1", "1", "1");
		assertFalse(activity.isFinishing());
		// Four wrong digits show the error and leave the activity open.
		assertEquals("Wrong PIN", entry.getText().toString());
		Lock.press(pad, "1", "2");
		// Two digits show as two black circle characters, one per digit.
		assertEquals("\u25CF\u25CF", entry.getText().toString());
		pager.setCurrentItem(1);
		Lock.idle(0);
		// Swiping away from the pad and back clears a partial entry.
		assertEquals("", entry.getText().toString());
		pager.setCurrentItem(0);
		// Delete removes the 9, so the digits entered are 1, 2, 3, 4.
		Lock.press(pad, "1", "9", "Delete", "2", "3", "4");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shortcutsWaitForThePin() {
		// Each shortcut's index matches the intent action expected once the PIN is entered.
		int[] shortcuts = { R.id.camera, R.id.imv_timmer, R.id.notification_view };
		String[] actions = { MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, "android.intent.action.SET_ALARM", Intent.ACTION_SENDTO };
		// Seeded once before the loop; every activity the loop starts reads this message.
		Notifications.provide().sms("555", "hi", 1, 0);
		for (int i = 0; i < shortcuts.length; i++) {
			LockScreenActivity activity = Lock.start().get();
			if (shortcuts[i] == R.id.notification_view) {
				((ListView) activity.findViewById(shortcuts[i])).performItemClick(null, 0, 0);
			} else {
				activity.findViewById(shortcuts[i]).performClick();
			}
			Lock.idle(0);
			assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
			// A shortcut only moves to the PIN page (0); nothing starts until the PIN is right.
			assertNull(shadowOf(activity).getNextStartedActivity());
			Lock.press(activity.findViewById(R.id.psw_view), "1", "2", "3", "4");
			assertEquals(actions[i], shadowOf(activity).getNextStartedActivity().getAction());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void activityLockModeStartsLockActivityForCameraAndFadesOverlay() {
		Lock.prefs().putBoolean("key_activity_lock", true).commit();
		LockScreenActivity activity = Lock.start().get();
		activity.findViewById(R.id.camera).performClick();
		// With activity lock on, the camera shortcut relaunches LockScreenActivity itself.
		assertEquals(LockScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ViewPager pager = activity.findViewById(R.id.viewpager);
		pager.beginFakeDrag();
		pager.fakeDragBy(100);
		Lock.idle(0);
		int alpha = ((ColorDrawable) activity.findViewById(R.id.main_bg).getBackground()).getAlpha();
		// A 100-pixel partial drag leaves the background's alpha strictly between 0 and 127.
		assertTrue(alpha > 0 && alpha < 127);
	}
}
