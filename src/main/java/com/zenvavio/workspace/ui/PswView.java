package com.zenvavio.workspace.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavio.workspace.screenlock.R;
import com.zenvavio.workspace.util.PrefUtils;

/**
 * The PIN pad on the password page. The right PIN (key_password) runs the shortcut that was
 * requested on the main page, or else unlocks; a wrong one clears the entry.
 */
public class PswView extends LinearLayout implements View.OnClickListener {
	/**
	 * The keys row by row; null is the delete key.
	 */
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", null, "0" };

	private LockView lockView;
	private TextView entryView;
	private StringBuilder entry = new StringBuilder();
	private boolean cameraRequested;
	private boolean alarmRequested;
	private boolean calculatorRequested;
	private boolean messageRequested;

	public PswView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		entryView = new TextView(context);
		entryView.setGravity(Gravity.CENTER);
		entryView.setTextSize(24);
		addView(entryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout row = null;
		for (int i = 0; i < KEYS.length; i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			Button key = new Button(context);
			key.setTag(KEYS[i]);
			key.setText(KEYS[i] != null ? KEYS[i] : context.getString(R.string.delete));
			key.setOnClickListener(this);
			row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		String key = (String) v.getTag();
		String message = null;
		if (key == null) {
			if (entry.length() > 0) {
				entry.setLength(entry.length() - 1);
			}
		} else {
			entry.append(key);
			String password = PrefUtils.get(getContext(), "key_password", "");
			if (entry.length() >= password.length()) {
				boolean right = password.equals(entry.toString());
				entry.setLength(0);
				if (right) {
					runRequest();
				} else {
					message = getContext().getString(R.string.wrong_pin);
				}
			}
		}
		entryView.setText(message != null ? message : "\u25CF".repeat(entry.length()));
	}

	private void runRequest() {
		if (lockView == null) {
			return;
		}
		if (cameraRequested) {
			lockView.launchCamera();
		} else if (alarmRequested) {
			lockView.launchAlarm();
		} else if (calculatorRequested) {
			lockView.launchCalculator();
		} else if (messageRequested) {
			lockView.launchMessaging();
		} else {
			lockView.unlock();
		}
	}

	public void setLockView(LockView lockView) {
		this.lockView = lockView;
	}

	/**
	 * Clears the entry and drops any pending shortcut.
	 */
	public void reset() {
		entry.setLength(0);
		entryView.setText(null);
		cameraRequested = alarmRequested = calculatorRequested = messageRequested = false;
	}

	public void setCameraRequested(boolean requested) {
		cameraRequested = requested;
	}

	public void setAlarmRequested(boolean requested) {
		alarmRequested = requested;
	}

	public void setCalculatorRequested(boolean requested) {
		calculatorRequested = requested;
	}

	public void setMessageRequested(boolean requested) {
		messageRequested = requested;
	}
}
