/*
 * Checks the lock screen's notification list against rows seeded into the fake providers. The
 * tests check which rows are listed, their order and text, and that tapping a row starts messaging
 * to its number and finishes the activity.
 */
package com.zenvavio.workspace.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavio.workspace.screenlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	@Test
	public void unreadMessagesAndMissedCallsShowNewestFirst() {
		long now = System.currentTimeMillis();
		// Only unread messages and new missed calls should list. Here 555-2 is read, Bob is
		// incoming and Cid is not new, so only 555-1, 555-3 and Ann remain.
		Notifications.provide().sms("555-1", "old news", now - 3_600_000, 0).sms("555-2", "seen", now, 1)
				.sms("555-3", "hello", now - 60_000, 0)
				.call("555-4", "Ann", CallLog.Calls.MISSED_TYPE, now - 120_000, 1)
				.call("555-5", "Bob", CallLog.Calls.INCOMING_TYPE, now, 1)
				.call("555-6", "Cid", CallLog.Calls.MISSED_TYPE, now, 0);
		LockScreenActivity activity = Lock.start().get();
		ListView list = activity.findViewById(R.id.notification_view);
		assertEquals(3, list.getAdapter().getCount());
		// Newest first: 555-3 at 60 s old, then Ann at 120 s, then 555-1 at 3600 s. The call row
		// shows the caller's name and an empty message.
		String[][] rows = { { "555-3", "hello", "1 minute ago" }, { "Ann", "", "2 minutes ago" },
				{ "555-1", "old news", "1 hour ago" } };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.msg)).getText().toString());
			assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.when)).getText().toString());
		}
		// With notifications the blurred layer shows at once.
		assertEquals(1f, activity.findViewById(R.id.iv_image).getAlpha(), 0);
	}

	@Test
	public void tappingARowOpensMessagingToItsNumber() {
		// The date is 1 ms after the epoch and is irrelevant here; only the address reaches the
		// intent.
		Notifications.provide().sms("555-1", "hi", 1, 0);
		LockScreenActivity activity = Lock.start().get();
		((ListView) activity.findViewById(R.id.notification_view)).performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, started.getAction());
		assertEquals("smsto:555-1", started.getDataString());
		// The activity finishes itself once the messaging intent is started.
		assertTrue(activity.isFinishing());
	}
}
