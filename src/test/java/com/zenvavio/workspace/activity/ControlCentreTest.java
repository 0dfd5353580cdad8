package com.zenvavio.workspace.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvavio.workspace.controlcenter.ControlLayout;
import com.zenvavio.workspace.screenlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlCentreTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@Test
	public void dragOpensAndClosesThePanel() {
		LockScreenActivity activity = Lock.start().get();
		ControlLayout panel = activity.findViewById(R.id.sliding_layout);
		touch(panel, MotionEvent.ACTION_DOWN, 10);
		touch(panel, MotionEvent.ACTION_MOVE, -140);
		assertTrue(panel.getSlideOffset() > 0.3f && panel.getSlideOffset() < 0.6f);
		for (int id : new int[] { R.id.camera_layout, R.id.notification_view, R.id.unlock_view }) {
			assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
		}
		touch(panel, MotionEvent.ACTION_MOVE, -200);
		touch(panel, MotionEvent.ACTION_UP, -200);
		assertEquals(1f, panel.getSlideOffset(), 0);
		assertEquals(0f, panel.getTranslationY(), 0);

		panel.getChildAt(0).performClick();
		assertEquals(0f, panel.getSlideOffset(), 0);
		for (int id : new int[] { R.id.camera_layout, R.id.notification_view, R.id.unlock_view }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}

		panel.setPanelState(ControlLayout.SlideState.EXPANDED);
		ViewPager pager = activity.findViewById(R.id.viewpager);
		pager.beginFakeDrag();
		pager.fakeDragBy(20);
		assertEquals(0f, panel.getSlideOffset(), 0);
	}

	private static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void togglesStartFromAndSwitchThePhone() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().enable();
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		LockScreenActivity activity = Lock.start().get();
		for (int id : new int[] { R.id.toggle_wifi, R.id.toogle_bluetooth, R.id.toogle_orientation }) {
			activity.findViewById(id).performClick();
		}
		assertFalse(wifi.isWifiEnabled());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
		activity.findViewById(R.id.toggle_wifi).performClick();
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void ringerButtonStepsTheRingerMode() {
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		ImageButton ringer = Lock.start().get().findViewById(R.id.toggle_mute);
		int[] modes = { AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE };
		int[] icons = { R.drawable.mode_mute, R.drawable.mode_ring, R.drawable.mode_vibrate };
		assertEquals(R.drawable.mode_vibrate, shadowOf(ringer.getDrawable()).getCreatedFromResId());
		for (int i = 0; i < modes.length; i++) {
			ringer.performClick();
			assertEquals(modes[i], audio.getRingerMode());
			assertEquals(icons[i], shadowOf(ringer.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void torchSwitchesTheFlashAndReleasesTheCamera() {
		ActivityController<LockScreenActivity> controller = Lock.start();
		View torch = controller.get().findViewById(R.id.imv_flash);
		torch.performClick();
		Camera camera = ReflectionHelpers.getField(controller.get().findViewById(R.id.lockview), "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void shortcutsLaunchAndUnlock() {
		install("com.example.calculator", false);
		install("com.example.calculator2", true);
		int[] shortcuts = { R.id.imv_calculator, R.id.imv_timmer, R.id.imv_camera };
		String[] packages = { "com.example.calculator2", null, null };
		String[] actions = { Intent.ACTION_MAIN, "android.intent.action.SET_ALARM", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA };
		for (int i = 0; i < shortcuts.length; i++) {
			LockScreenActivity activity = Lock.start().get();
			activity.findViewById(shortcuts[i]).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(actions[i], started.getAction());
			assertEquals(packages[i], started.getPackage());
			assertTrue(activity.isFinishing());
		}
	}

	private void install(String packageName, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		if (launchable) {
			ResolveInfo resolve = new ResolveInfo();
			resolve.activityInfo = new ActivityInfo();
			resolve.activityInfo.packageName = packageName;
			resolve.activityInfo.name = packageName + ".Main";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), resolve);
		}
	}

	@Test
	public void musicControlsCommandThePlayerAndShowTheTrack() {
		LockScreenActivity activity = Lock.start().get();
		View play = activity.findViewById(R.id.music_play);
		play.performClick();
		assertEquals("play", lastCommand());
		shadowOf(audio).setIsMusicActive(true);
		play.performClick();
		assertEquals("pause", lastCommand());
		activity.findViewById(R.id.btn_layout_slideup__next).performClick();
		assertEquals("next", lastCommand());
		activity.findViewById(R.id.music_prev).performClick();
		assertEquals("previous", lastCommand());
		assertFalse((Boolean) ReflectionHelpers.getField(play, "checked"));
		Lock.idle(3000);
		assertTrue((Boolean) ReflectionHelpers.getField(play, "checked"));

		activity.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song"));
		Lock.idle(0);
		assertEquals("Song", ((TextView) activity.findViewById(R.id.music_name)).getText().toString());
	}

	private String lastCommand() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.android.music.musicservicecommand", last.getAction());
		return last.getStringExtra("command");
	}

	@Test
	public void volumeAndBrightnessBars() {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		LockScreenActivity activity = Lock.start().get();
		SeekBar volume = activity.findViewById(R.id.seekbar_volumn);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		assertEquals(4, volume.getProgress());
		volume.setProgress(7);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		SeekBar brightness = activity.findViewById(R.id.skb_layout_slideup_brightness);
		assertEquals(255, brightness.getMax());
		assertEquals(100, brightness.getProgress());
		brightness.setProgress(200);
		assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
	}
}
