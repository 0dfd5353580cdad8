package com.zenvavio.workspace.controlcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button with a checked state, shown by its background colour. A tap flips the state
 * and tells the listener; a click listener set on it still runs.
 */
public class ToggleImageButton extends ImageButton {
	public interface OnToggleChangeListener {
		void onToggleChanged(ToggleImageButton button, boolean isChecked);
	}

	private boolean checked;
	private OnToggleChangeListener listener;

	public ToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChecked(false);
	}

	public void setOnToggleChangeListener(OnToggleChangeListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		setBackgroundColor(checked ? 0xFF2E7D32 : 0xFF616161);
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		if (listener != null) {
			listener.onToggleChanged(this, checked);
		}
		return super.performClick();
	}
}
