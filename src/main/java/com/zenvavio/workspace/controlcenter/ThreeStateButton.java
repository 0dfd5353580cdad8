package com.zenvavio.workspace.controlcenter;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The ringer button: a tap steps the ringer mode normal, vibrate, silent and back to normal, and
 * applies it.
 */
public class ThreeStateButton extends ImageButton {
	public interface OnMuteModeChangeListener {
		void onMuteModeChanged(int mode);
	}

	private int mode;
	private OnMuteModeChangeListener listener;

	public ThreeStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMuteModeChangeListener(OnMuteModeChangeListener listener) {
		this.listener = listener;
	}

	public void setMode(int mode) {
		this.mode = mode;
		if (listener != null) {
			listener.onMuteModeChanged(mode);
		}
	}

	@Override
	public boolean performClick() {
		// RINGER_MODE_NORMAL 2 -> VIBRATE 1 -> SILENT 0 -> NORMAL 2
		int next = (mode + 2) % 3;
		((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(next);
		setMode(next);
		return super.performClick();
	}
}
