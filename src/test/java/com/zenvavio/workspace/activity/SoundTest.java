/*
 * Checks how LockScreenActivity uses ScreenLockService for sound. The real service's binder is
 * wired to bindService, so an unlock plays R.raw.unlock once on the service's SoundPool.
 * Destroying the activity must unbind the same connection, and with sound turned off nothing binds
 * at all.
 */
package com.zenvavio.workspace.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;

import com.zenvavio.workspace.screenlock.R;
import com.zenvavio.workspace.service.ScreenLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void unlockPlaysTheSoundOnceAndDetachUnbinds() {
		ScreenLockService service = Robolectric.setupService(ScreenLockService.class);
		// Makes bindService hand the activity this service's binder, so playback lands on a
		// SoundPool the test can inspect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenLockService.class),
				service.onBind(null));
		ActivityController<LockScreenActivity> controller = Lock.start();
		((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(0);
		Lock.idle(0);
		// The SoundPool is read by reflection to count playbacks of R.raw.unlock.
		SoundPool sounds = ReflectionHelpers.getField(service, "soundPool");
		assertEquals(1, shadowOf(sounds).getResourcePlaybacks(R.raw.unlock).size());
		// Captured before destroy so the unbind can be matched to this very connection.
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		controller.pause().stop().destroy();
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
	}

	@Test
	public void soundOffBindsNothing() {
		// With key_sound false, starting the activity must not bind the service.
		Lock.prefs().putBoolean("key_sound", false).commit();
		Lock.start();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}
}
