package com.zenvavio.workspace.service;

import android.app.Service;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;

import com.zenvavio.workspace.screenlock.R;

/**
 * Plays the unlock sound for LockView, which binds it locally.
 */
public class ScreenLockService extends Service {
	public class LocalBinder extends Binder {
		public ScreenLockService getService() {
			return ScreenLockService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private SoundPool soundPool;
	private int soundId;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Loads the unlock sound once.
	 */
	public void prepareSound() {
		if (soundPool == null) {
			soundPool = new SoundPool.Builder().build();
			soundId = soundPool.load(this, R.raw.unlock, 1);
		}
	}

	public void playUnlockSound() {
		if (soundPool != null) {
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	@Override
	public void onDestroy() {
		if (soundPool != null) {
			soundPool.release();
		}
		super.onDestroy();
	}
}
