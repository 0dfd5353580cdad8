package com.zenvavio.workspace.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavio.workspace.screenlock.R;
import com.zenvavio.workspace.ui.LockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
	@Test
	public void startShowsMainPage() {
		LockScreenActivity activity = Lock.start().get();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("> slide to unlock", ((TextView) activity.findViewById(R.id.unlock_view)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.camera).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.notifi_view).getVisibility());
		Bitmap wallpaper = ReflectionHelpers.getField(activity.findViewById(R.id.lockview), "wallpaper");
		assertEquals(600, wallpaper.getWidth());
		assertNotNull(activity.findViewById(R.id.backgroud).getBackground());
		// With no SMS or call-log provider the list is empty, and the blurred copy stays hidden.
		assertEquals(0, ((ListView) activity.findViewById(R.id.notification_view)).getCount());
		assertNotNull(activity.findViewById(R.id.iv_image).getBackground());
		assertEquals(0f, activity.findViewById(R.id.iv_image).getAlpha(), 0);
	}

	@Test
	public void settingsShapeTheMainPage() throws Exception {
		File gallery = File.createTempFile("gallery", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", gallery);
		Lock.prefs().putString("key_sliding_text", "go").putBoolean("key_camera", false)
				.putBoolean("key_statu_bar", true).putString("key_set_gallery", gallery.getPath()).commit();
		LockScreenActivity activity = Lock.start().get();
		assertEquals("> go", ((TextView) activity.findViewById(R.id.unlock_view)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.camera).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.notifi_view).getVisibility());
		Bitmap wallpaper = ReflectionHelpers.getField(activity.findViewById(R.id.lockview), "wallpaper");
		assertEquals(40, wallpaper.getWidth());

		Lock.prefs().putString("key_sliding_text", "").commit();
		activity = Lock.start().get();
		assertEquals("", ((TextView) activity.findViewById(R.id.unlock_view)).getText().toString());
	}

	@Test
	public void swipeToPasswordPageUnlocks() {
		LockScreenActivity activity = Lock.start().get();
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
		Lock.idle(0);
		assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unlockFiresOnceWithoutVibrationWhenOff() {
		Lock.prefs().putBoolean("key_vibrate", false).commit();
		LockScreenActivity activity = Lock.start().get();
		LockView lock = activity.findViewById(R.id.lockview);
		int[] unlocks = new int[1];
		lock.setUnlockListener(() -> unlocks[0]++);
		lock.unlock();
		lock.unlock();
		Lock.idle(5 * 60 * 1000);
		assertEquals(1, unlocks[0]);
		assertEquals(0, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void screenOffStopsShimmerAndScreenOnRestartsIt() {
		LockScreenActivity activity = Lock.start().get();
		TextView label = activity.findViewById(R.id.unlock_view);
		float before = shimmer(label);
		Lock.idle(500);
		assertNotEquals(before, shimmer(label), 0);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Lock.idle(0);
		before = shimmer(label);
		Lock.idle(500);
		assertEquals(before, shimmer(label), 0);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Lock.idle(500);
		assertNotEquals(before, shimmer(label), 0);
	}

	/**
	 * Where the shimmer band stands: the horizontal offset of the label's gradient.
	 */
	private static float shimmer(TextView label) {
		Matrix matrix = new Matrix();
		label.getPaint().getShader().getLocalMatrix(matrix);
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void lockDismissesItselfAfterFiveMinutes() {
		long start = SystemClock.uptimeMillis();
		LockScreenActivity activity = Lock.start().get();
		Lock.idle(start + 5 * 60 * 1000 - 1000 - SystemClock.uptimeMillis());
		assertFalse(activity.isFinishing());
		Lock.idle(2000);
		assertTrue(activity.isFinishing());
	}
}
