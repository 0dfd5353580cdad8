package com.zenvavio.workspace.helper;

import android.os.Handler;
import android.os.SystemClock;

import com.zenvavio.workspace.ui.UnlockView;

/**
 * Runs the label's shimmer: a sweep across it every two seconds, one step a frame, until stopped.
 */
public class LockHelper {
	private static final int SWEEP_MILLIS = 2000;
	private static final int FRAME_MILLIS = 16;

	private Handler handler = new Handler();
	private UnlockView view;
	private Runnable sweep = new Runnable() {
		@Override
		public void run() {
			view.setShimmer(SystemClock.uptimeMillis() % SWEEP_MILLIS / (float) SWEEP_MILLIS);
			handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	public void start(UnlockView view) {
		stop(view);
		this.view = view;
		sweep.run();
	}

	public void stop(UnlockView view) {
		handler.removeCallbacks(sweep);
	}

	public void release() {
		stop(view);
	}
}
